/*
 * Static helpers shared by the plugin classes: they build plugin file names, parse the launcher
 * and version out of an APK archive, and keep per-plugin and host-app values in one
 * shared-preferences store. Per-plugin keys are "<pluginName>_<suffix>", so several plugins can
 * share the store without clashing. Every per-plugin getter returns its default for an empty name,
 * and every per-plugin setter ignores one. The host-app version code is stored under one global
 * key, so a change to it can be detected.
 */
package com.miui.zeus.pm.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.ContextHolder;
import com.miui.zeus.utils.FileUtils;
import com.miui.zeus.utils.PackageUtils;
import com.miui.zeus.utils.SharedPreferencesHelper;
import com.miui.zeus.utils.Version;

class PluginManagerUtils {
    private static final String TAG = "PluginManagerUtils";

    public static final String ASSET_LIB_DIR = "/asset_lib/";
    public static final String DOWNLOAD_LIB_DIR = "/download_lib/";
    private static final String SUFFIX_ASSET_APK = "_asset.apk";
    private static final String SUFFIX_DOWNLOAD_APK = "_download.apk";

    private static final String KEY_SUFFIX_LAST_MODIFIED_TIME = "last_modified_time";
    private static final String KEY_SUFFIX_VERSION = "plugin_version";
    private static final String KEY_SUFFIX_LAUNCHER = "plugin_launcher";
    private static final String KEY_HOST_APP_VERSION = "host_app_version";

    /**
     * A single store shared by every plugin and by the host-app version entry.
     */
    private static final SharedPreferencesHelper APK_INFO_PREF = new SharedPreferencesHelper("zeus_pms");

    /**
     * For "foo" and "plugin_version" this returns "foo_plugin_version".
     */
    private static String getCachedKey(String pluginName, String suffix) {
        return new StringBuffer().append(pluginName).append("_").append(suffix).toString();
    }

    /**
     * For "foo" this returns "foo_asset.apk".
     */
    public static String getAssetApkName(String pluginName) {
        return new StringBuffer().append(pluginName).append(SUFFIX_ASSET_APK).toString();
    }

    public static String getDownloadApkName(String pluginName) {
        return new StringBuffer().append(pluginName).append(SUFFIX_DOWNLOAD_APK).toString();
    }

    /**
     * Returns -1 when the name is empty or nothing has been stored yet, so a freshly seen file
     * always counts as changed.
     */
    public static long getLastModifiedTimeInCache(String pluginName) {
        return TextUtils.isEmpty(pluginName) ? -1
                : APK_INFO_PREF.getLong(getCachedKey(pluginName, KEY_SUFFIX_LAST_MODIFIED_TIME), -1);
    }

    public static void setLastModifiedTimeInCache(String pluginName, long lastModifiedTime) {
        if (!TextUtils.isEmpty(pluginName)) {
            APK_INFO_PREF.putLong(getCachedKey(pluginName, KEY_SUFFIX_LAST_MODIFIED_TIME), lastModifiedTime);
        }
    }

    /**
     * Defaults to "" both for an empty name and when no version has been stored.
     */
    public static String getVersionInCache(String pluginName) {
        return TextUtils.isEmpty(pluginName) ? ""
                : APK_INFO_PREF.getString(getCachedKey(pluginName, KEY_SUFFIX_VERSION), "");
    }

    public static void setLauncherInCache(String pluginName, String launcher) {
        if (!TextUtils.isEmpty(pluginName)) {
            APK_INFO_PREF.putString(getCachedKey(pluginName, KEY_SUFFIX_LAUNCHER), launcher);
        }
    }

    /**
     * Defaults to null, not "", when the name is empty or no launcher is stored.
     */
    public static String getLauncherInCache(String pluginName) {
        return TextUtils.isEmpty(pluginName) ? null
                : APK_INFO_PREF.getString(getCachedKey(pluginName, KEY_SUFFIX_LAUNCHER), null);
    }

    /**
     * Reads the "Launcher" entry from the archive's application metadata. The result is null when
     * the file is missing or the entry is absent. Any exception is caught and logged, for example
     * when the archive cannot be parsed or has no metadata bundle, and null is returned then as
     * well.
     */
    public static String parseLauncher(String pluginFilePath) {
        if (!FileUtils.exists(pluginFilePath)) {
            return null;
        }

        String launcher = null;
        try {
            Context context = ContextHolder.getApplicationContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(
                    pluginFilePath, PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
            Bundle bundle = packageInfo.applicationInfo.metaData;
            launcher = bundle.getString("Launcher");
        } catch (Exception e) {
            Logger.e(TAG, "Parse Launcher of Plugin[" + pluginFilePath + "] exception", e);
        }
        return launcher;
    }

    /**
     * The file is not checked for existence here, so callers must check the result with valid().
     */
    public static Version parseVersion(String pluginFilePath) {
        String versionName = PackageUtils.getArchiveVersionName(ContextHolder.getApplicationContext(), pluginFilePath);
        return new Version(versionName);
    }

    public static void setVersionInCache(String pluginName, String version) {
        if (!TextUtils.isEmpty(pluginName)) {
            APK_INFO_PREF.putString(getCachedKey(pluginName, KEY_SUFFIX_VERSION), version);
        }
    }

    /**
     * Not keyed by plugin name: one value covers the whole host app.
     */
    public static void setHostAppVersionCodeInCache(int versionCode) {
        APK_INFO_PREF.putInt(KEY_HOST_APP_VERSION, versionCode);
    }

    public static int getHostAppVersionCodeInCache() {
        return APK_INFO_PREF.getInt(KEY_HOST_APP_VERSION, -1);
    }

    /**
     * True when the stored code differs from the current one. Before any code is stored, the
     * cached value is -1.
     */
    public static boolean isHostAppVersionModified() {
        return getHostAppVersionCodeInCache() != PackageUtils.getVersionCode(ContextHolder.getApplicationContext());
    }
}
