/*
 * A thread-safe map from non-empty string keys to values, read back through typed getters. Each
 * getter returns null when the key is null or empty, when nothing is stored under it, or when the
 * stored value has a different type. The OrDefault variants turn that null into the caller's
 * default.
 */
package com.minonix.video.internal.cache;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class ValueCache {

    /**
     * Backed by a ConcurrentHashMap, so concurrent reads and puts need no external locking.
     */
    private ConcurrentHashMap<String, Object> values;

    public ValueCache() {

        this.values = new ConcurrentHashMap<String, Object>();
    }

    public Integer getInt(String key) {
        if (!TextUtils.isEmpty(key)) {
            Object obj = values.get(key);
            // A type mismatch is treated like a missing key: if "5" is stored as a String, getInt
            // returns null.
            if (obj instanceof Integer) {
                return (Integer) obj;
            }
        }
        return null;
    }

    public Integer getIntOrDefault(String key, int defaultV) {
        Integer iv = getInt(key);
        // Null covers an empty key, an absent entry and a wrong type alike, so
        // getIntOrDefault("k", 7) returns 7 in all three cases.
        if (iv == null) {
            return defaultV;
        }

        return iv;
    }

    public Boolean getBoolean(String key) {
        if (!TextUtils.isEmpty(key)) {
            Object obj = values.get(key);
            if (obj instanceof Boolean) {
                return (Boolean) obj;
            }
        }
        return null;
    }

    public Boolean getBooleanOrDefault(String key, boolean defaultV) {
        Boolean bv = getBoolean(key);
        if (bv == null) {
            return defaultV;
        }
        return bv;
    }

    public String getString(String key) {
        if (!TextUtils.isEmpty(key)) {
            Object obj = values.get(key);
            if (obj instanceof String) {
                return (String) obj;
            }
        }
        return null;
    }

    public String getStringOrDefault(String key, String defaultV) {
        String sv = getString(key);
        if (sv == null) {
            return defaultV;
        }
        return sv;
    }

    public void clearKey(String key) {
        // intentionally does nothing
    }

    public void put(String key, Object value) {
        // TextUtils.isEmpty rejects both null and "", so such puts are silently dropped. A null
        // value makes ConcurrentHashMap throw NullPointerException.
        if (!TextUtils.isEmpty(key)) {
            values.put(key, value);
        }
    }

    public void remove(String key) {
        // intentionally does nothing
    }
}
