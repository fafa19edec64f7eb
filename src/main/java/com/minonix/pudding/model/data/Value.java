package com.minonix.pudding.model.data;

/**
 * A key and its value, as a line of a simple list.
 */
public class Value {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
