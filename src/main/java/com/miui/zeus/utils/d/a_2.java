package com.miui.zeus.utils.d;

import java.io.File;

/**
 * File checks.
 */
public final class a_2 {
    private a_2() {
    }

    public static boolean g(File file) {
        return file != null && file.exists();
    }

    public static boolean l(String path) {
        return path != null && g(new File(path));
    }
}
