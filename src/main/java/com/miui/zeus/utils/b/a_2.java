package com.miui.zeus.utils.b;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Package versions.
 */
public final class a_2 {
    private static final String TAG = "PackageUtils";

    private a_2() {
    }

    /** The versionName of the archive at apkPath, null when unreadable. */
    public static String e(Context context, String apkPath) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            return info == null ? null : info.versionName;
        } catch (Exception e) {
            com.miui.zeus.a.a_2.b(TAG, "read versionName of " + apkPath + " exception", e);
            return null;
        }
    }

    /** This app's versionCode, -1 when unreadable. */
    public static int g(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            com.miui.zeus.a.a_2.b(TAG, "read versionCode exception", e);
            return -1;
        }
    }
}
