package com.minonix.video.internal.net;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class Json {
    /**
     * serializeNulls writes null fields as explicit nulls instead of leaving them out.
     */
    private final static Gson gson = new GsonBuilder().serializeNulls().create();

    /**
     * Parse object from Json
     * @param json Json string to be parsed.
     * @param classOfT class of target object
     *
     * @return If there is any error happened while parsing the json,
     *  NULL will be return, or else the target object will be return.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        // Any parse failure, including malformed input, gives null instead of an exception, so
        // callers must check the result.
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson2(Object object) {
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure this returns an empty JSON object, so callers always get a JSON string.
        return new JSONObject().toString();
    }

    public static String toJsonWithExclusion(Object object, ExclusionStrategy strategy) {
        try {
            // A new Gson is built on each call because the exclusion strategy differs from call to
            // call.
            return new GsonBuilder().serializeNulls().setExclusionStrategies(strategy).create().toJson(object);
        } catch (Exception e) {
        }
        return new JSONObject().toString();
    }

}
