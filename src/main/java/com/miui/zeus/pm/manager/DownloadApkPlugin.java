package com.miui.zeus.pm.manager;

import android.text.TextUtils;

import com.miui.zeus.utils.d.a_2;

import java.io.File;

class DownloadApkPlugin extends ApkPluginBase {
    private static final String TAG = "DownloadPlugin";

    DownloadApkPlugin(String pluginName) {
        super(pluginName);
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

    @Override
    protected boolean loadPluginBlockedInternal() {
        // 1. check plugin file
        if (!a_2.g(mPluginFile)) {
            com.miui.zeus.a.a_2.b(TAG, "PluginFile[" + mPluginFile + "] NOT exist!");
            return false;
        }

        // 2. parse and check launcher
        this.mLauncher = PluginManagerUtils.parseLauncher(getPluginFilePath());
        if (TextUtils.isEmpty(mLauncher)) {
            com.miui.zeus.a.a_2.b(TAG, "No Launcher declared in [" + mPluginFile + "]");
            return false;
        }

        // 3. parse and check version
        this.mVersion = PluginManagerUtils.parseVersion(getPluginFilePath());
        if (mVersion == null || !mVersion.valid()) {
            com.miui.zeus.a.a_2.b(TAG, "Invalid version[" + mVersion + "] declared in [" + mPluginFile
                    + "]");
            return false;
        }

        if (!TextUtils.equals(this.mLauncher, getLauncherInCache())) {
            com.miui.zeus.a.a_2.c(TAG, "Launcher changed, " + getLauncherInCache() + " -> " + this.mLauncher);
            setLauncherInCache(mLauncher);
        }

        if (!this.mVersion.equals(getVersionInCache())) {
            com.miui.zeus.a.a_2.c(TAG, "Version changed, " + getVersionInCache() + " -> " + this.mVersion);
            setVersionInCache(mVersion);
        }

        long lastModifiedTime = mPluginFile.lastModified();
        if (lastModifiedTime != getLastModifiedTimeInCache()) {
            com.miui.zeus.a.a_2.c(TAG, "Last modified time changed, " + getLastModifiedTimeInCache() + " -> " + lastModifiedTime);
            setLastModifiedTimeInCache(lastModifiedTime);
        }

        com.miui.zeus.a.a_2.d(TAG, "Load " + toString() + " success");
        return true;
    }
}
