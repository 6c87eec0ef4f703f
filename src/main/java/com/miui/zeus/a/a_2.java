package com.miui.zeus.a;

import android.util.Log;

/**
 * The SDK's log: b for errors, c for notices, d for debug.
 */
public final class a_2 {
    private a_2() {
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void b(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
