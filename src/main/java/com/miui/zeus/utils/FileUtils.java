/*
 * Null-safe existence checks: a null File or path counts as absent, and the String form wraps the
 * path in a File.
 */
package com.miui.zeus.utils;

import java.io.File;

/**
 * File checks.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean exists(String path) {
        return path != null && exists(new File(path));
    }
}
