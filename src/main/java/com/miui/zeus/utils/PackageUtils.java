/*
 * Reads version fields through PackageManager and logs any failure, returning a marker value
 * instead of throwing.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.miui.zeus.logger.Logger;

/**
 * Package versions.
 */
public final class PackageUtils {
    private static final String TAG = "PackageUtils";

    private PackageUtils() {
    }

    /** The versionName of the archive at apkPath, null when unreadable. */
    public static String getArchiveVersionName(Context context, String apkPath) {
        try {
            // Parses the APK file without installing it. A file that isn't a readable package
            // gives null info, and so a null name.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            return info == null ? null : info.versionName;
        } catch (Exception e) {
            Logger.e(TAG, "read versionName of " + apkPath + " exception", e);
            return null;
        }
    }

    /** This app's versionCode, -1 when unreadable. */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 ask for no extra details. Any exception, including a missing package, maps
            // to -1.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.e(TAG, "read versionCode exception", e);
            return -1;
        }
    }
}
