package com.pili.pldroid.player;

import java.util.HashMap;

/**
 * The player's options, key to value; callers fill it with put.
 */
public class AVOptions extends HashMap<String, Object> {
    public int getInteger(String key) {
        return getInteger(key, 0);
    }

    public int getInteger(String key, int defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public String[] getStringArray(String key) {
        return (String[]) get(key);
    }

    public byte[] getByteArray(String key) {
        return (byte[]) get(key);
    }
}
