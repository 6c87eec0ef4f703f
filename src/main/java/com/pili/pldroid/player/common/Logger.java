package com.pili.pldroid.player.common;

import android.util.Log;

/**
 * The player's log. Levels run from 0 (everything) to {@link #maxLevel} (nothing); messages of i()
 * are shown up to level 2, errors of e() always.
 */
public class Logger {
    /** The highest level. */
    public static int maxLevel = 5;
    private static int level = 2;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void i(String tag, String msg) {
        if (level <= 2) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
