package com.garlenix.android.tmt.utils;

/**
 * A key with a value, e.g. an operation code with its label.
 */
public class KeyValue {
    private final String key;
    private final Object value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
