/*
 * Loads a plugin APK kept under the root directory as "<pluginName>_download.apk", with its native
 * libraries under "/download_lib/". The file is accepted only if it exists, declares a non-empty
 * launcher in its metadata and carries a valid version. Once all three checks pass, the launcher,
 * version and file modification time are written back to the cache through the base-class helpers.
 * The cache is updated only when a value differs from what is stored.
 */
package com.miui.zeus.pm.manager;

import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.FileUtils;

import java.io.File;

class DownloadApkPlugin extends ApkPluginBase {
    private static final String TAG = "DownloadPlugin";

    DownloadApkPlugin(String pluginName) {
        super(pluginName);
        // For a plugin named "foo" this resolves to "foo_download.apk" inside the root directory,
        // so the file name depends only on the plugin name.
        mPluginFile = new File(getRootDir(), PluginManagerUtils.getDownloadApkName(mPluginName));
    }

    @Override
    protected String getTagPrefix() {
        return TAG;
    }

    @Override
    protected File getPluginSoFileDirFile() {
        return new File(getRootDir(), PluginManagerUtils.DOWNLOAD_LIB_DIR);
    }

    /**
     * Checks run in order and return false at the first failure, so a rejected file never touches
     * the cached launcher, version or modification time.
     */
    @Override
    protected boolean loadPluginBlockedInternal() {
        // 1. check plugin file
        if (!FileUtils.exists(mPluginFile)) {
            Logger.e(TAG, "PluginFile[" + mPluginFile + "] NOT exist!");
            return false;
        }

        // 2. parse and check launcher
        this.mLauncher = PluginManagerUtils.parseLauncher(getPluginFilePath());
        if (TextUtils.isEmpty(mLauncher)) {
            Logger.e(TAG, "No Launcher declared in [" + mPluginFile + "]");
            return false;
        }

        // 3. parse and check version
        this.mVersion = PluginManagerUtils.parseVersion(getPluginFilePath());
        if (mVersion == null || !mVersion.valid()) {
            Logger.e(TAG, "Invalid version[" + mVersion + "] declared in [" + mPluginFile
                    + "]");
            return false;
        }

        // Each cached value is compared first and rewritten only on change, which also logs the
        // old and new value for diagnosis.
        if (!TextUtils.equals(this.mLauncher, getLauncherInCache())) {
            Logger.i(TAG, "Launcher changed, " + getLauncherInCache() + " -> " + this.mLauncher);
            setLauncherInCache(mLauncher);
        }

        if (!this.mVersion.equals(getVersionInCache())) {
            Logger.i(TAG, "Version changed, " + getVersionInCache() + " -> " + this.mVersion);
            setVersionInCache(mVersion);
        }

        // The file was confirmed to exist above, so this timestamp is the real modification time
        // and not the zero that File reports for a missing file.
        long lastModifiedTime = mPluginFile.lastModified();
        if (lastModifiedTime != getLastModifiedTimeInCache()) {
            Logger.i(TAG, "Last modified time changed, " + getLastModifiedTimeInCache() + " -> " + lastModifiedTime);
            setLastModifiedTimeInCache(lastModifiedTime);
        }

        Logger.d(TAG, "Load " + toString() + " success");
        return true;
    }
}
