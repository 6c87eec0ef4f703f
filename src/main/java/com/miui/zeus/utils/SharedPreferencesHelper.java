/*
 * Reads and writes single values in one private SharedPreferences file named by mName. The file is
 * fetched from ContextHolder's context on every call, so ContextHolder.setApplicationContext must
 * run first.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences of the SDK's application context, opened when used.
 */
public class SharedPreferencesHelper {
    private final String mName;

    public SharedPreferencesHelper(String name) {
        mName = name;
    }

    private SharedPreferences prefs() {
        // Helpers built with the same name share one file.
        return ContextHolder.getApplicationContext().getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right afterwards sees the new value.
        prefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
