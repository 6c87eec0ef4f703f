package com.pili.pldroid.player.common;

import android.util.Log;

/**
 * The player's log. Levels run from 0 (everything) to {@link #a} (nothing); messages of a() are
 * shown up to level 2, errors of c() always.
 */
public class a_2 {
    /** The highest level. */
    public static int a = 5;
    private static int level = 2;

    public static void a(int newLevel) {
        level = newLevel;
    }

    public static void a(String tag, String msg) {
        if (level <= 2) {
            Log.i(tag, msg);
        }
    }

    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }
}
