/*
 * Converts between JSON text and Java objects using Gson. Each call builds a new Gson through
 * createGson, which registers GsonBooleanDeserializer for both Boolean and boolean, so every parse
 * path handles booleans the same way. The parsing methods catch every exception, print it, and
 * return a fallback instead of throwing. getObject falls back to null, getObjects to an empty
 * list, and getList and listKeyMap to the empty list they start with.
 */
package com.minonix.pudding.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtil {
    
    public static String toJsonString(Object object) {
        Gson gson = createGson();
        // No exception handling here, so serialization errors reach the caller.
        return gson.toJson(object);
    }
    
    public static <T> T getObject(String data, Class<T> clazz) {
        // Stays null when parsing throws, so callers cannot tell malformed input apart from a
        // failed conversion.
        T t = null;
        try {
            Gson gson = createGson();
            t = gson.fromJson(data, clazz);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

    public static <T> List<T> getObjects(String data, Class<T> clazz) {
        List<T> list = new ArrayList<T>();

        try {
            JsonParser parser = new JsonParser();
            // Input that is not a JSON array throws at getAsJsonArray, and the exception is caught
            // below.
            JsonArray array = parser.parse(data).getAsJsonArray();
            Gson gson = createGson();
            for (JsonElement jsonElement : array) {
                // Elements are converted one by one because clazz is a plain Class, from which no
                // List<T> type can be formed for Gson.
                T t = gson.fromJson(jsonElement, clazz);
                list.add(t);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Discards elements parsed before the failure, so the result holds either all elements
            // or none.
            list.clear();
        }

        return list;
    }

    public static List<String> getList(String data) {
        List<String> list = new ArrayList<String>();
        try {
            Gson gson = createGson();
            // The anonymous TypeToken subclass keeps the generic List<String> type that erasure
            // would otherwise remove.
            Type type = new TypeToken<List<String>>() {
            }.getType();
            list = gson.fromJson(data, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<Map<String, Object>> listKeyMap(String data) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            Gson gson = createGson();
            // Values typed as Object come back as Gson's default types, so JSON numbers appear as
            // Double in the maps.
            Type type = new TypeToken<List<Map<String, Object>>>() {
            }.getType();
            list = gson.fromJson(data, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Called on every conversion; each call creates a new builder and a new deserializer.
     */
    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        GsonBooleanDeserializer deserializer = new GsonBooleanDeserializer();
        builder.registerTypeAdapter(Boolean.class, deserializer);
        builder.registerTypeAdapter(boolean.class, deserializer);
        return builder.create();
    }
}
