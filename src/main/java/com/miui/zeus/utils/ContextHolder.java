package com.miui.zeus.utils;

import android.content.Context;

/**
 * Holds the SDK's application context, handed in once by the SDK's caller.
 */
public final class ContextHolder {
    private static Context sContext;

    private ContextHolder() {
    }

    public static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
