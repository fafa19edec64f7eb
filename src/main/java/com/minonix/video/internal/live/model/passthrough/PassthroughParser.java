/*
 * Converts passthrough JSON text into PassthroughData objects, using one Gson instance built in
 * the constructor. Each JSON object's "type" field chooses the concrete class. Every Boolean or
 * boolean field is read through a lenient converter. Failures never reach the caller: they are
 * printed and null is returned.
 */
package com.minonix.video.internal.live.model.passthrough;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.minonix.video.internal.model.RuntimeTypeAdapterFactory;

import java.lang.reflect.Type;

public class PassthroughParser {
    /**
     * Built once by initGson and reused by every parse call.
     */
    private Gson gson;

    public PassthroughParser(){
        initGson();
    }

    public PassthroughData parse(String json) {
        try {
            return gson.fromJson(json, PassthroughData.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when fromJson throws, so callers must handle a null result.
        return null;
    }

    private void initGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        final RuntimeTypeAdapterFactory<PassthroughData> runTypeAdapterFactory = RuntimeTypeAdapterFactory.of(PassthroughData.class, "type");
        // This is the only registered label, so an object with "type": "ack" becomes an
        // AckMessage.
        runTypeAdapterFactory.registerSubtype(AckMessage.class, "ack");
        gsonBuilder.registerTypeAdapterFactory(runTypeAdapterFactory);
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        gsonBuilder.registerTypeAdapter(Boolean.class, booleanDeserializer);
        // Registering the primitive type as well gives plain boolean fields the same lenient
        // reading as Boolean ones.
        gsonBuilder.registerTypeAdapter(boolean.class, booleanDeserializer);
        gson = gsonBuilder.create();
    }


    public class BooleanDeserializer implements JsonDeserializer<Object> {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseBoolean(json,typeOfT,context);
        }

        // 接受 "1"/"true" 与 "0"/"false"，其他值一律视为 false
        public Boolean parseBoolean(JsonElement json, Type typeOfT, JsonDeserializationContext context){
            try {
                // A JSON number 1 reads back as "1" and gives TRUE, while 1.0 reads as "1.0" and
                // falls through to FALSE. An object or array throws here, and the catch turns it
                // into FALSE.
                String string = json.getAsJsonPrimitive().getAsString();
                if ("1".equalsIgnoreCase(string.toLowerCase()) ||
                        "true".equalsIgnoreCase(string.toLowerCase())) {
                    return Boolean.TRUE;
                } else if ("0".equalsIgnoreCase(string.toLowerCase()) ||
                        "false".equalsIgnoreCase(string.toLowerCase())) {
                    return Boolean.FALSE;
                }
            } catch (Exception e) {
            }
            return Boolean.FALSE;
        }
    }
}
