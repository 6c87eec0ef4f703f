/*
 * Holds everything needed to check for a plugin update: plugin name, SDK and joiner API versions,
 * update URL, app key and token, signature MD5, and a pre-asset flag. The current plugin version
 * is the only mutable field. PluginUpdater reads it through a chainable setter, so it must be set
 * before a request is built.
 */
package com.miui.zeus.pm.manager;

import com.miui.zeus.utils.Version;

public final class PluginUpdaterInfo {
    private final String mPluginName;
    private final Version mSdkVersion;
    private final Version mSdkJoinerApiVersion;
    private final String mUpdateUrl;
    private final String mAppKey;
    private final String mAppToken;
    /**
     * Not final and not set by either constructor; it stays null until setCurrentPluginVersion is
     * called.
     */
    private Version mCurrentPluginVersion;
    private final String mSignatureMd5;
    /**
     * Set by the constructors and never changed afterwards.
     */
    private final boolean mNeedPreAsset;

    public PluginUpdaterInfo(String pluginName, Version sdkVersion, Version sdkJoinerApiVersion,
                             String updateUrl, String appKey, String appToken, String signatureMd5) {
        mPluginName = pluginName;
        mSdkVersion = sdkVersion;
        mSdkJoinerApiVersion = sdkJoinerApiVersion;
        mUpdateUrl = updateUrl;
        mAppKey = appKey;
        mAppToken = appToken;
        mSignatureMd5 = signatureMd5;
        // The shorter constructor always sets this flag to true; use the longer one to pass false.
        mNeedPreAsset = true;
    }

    public PluginUpdaterInfo(String pluginName, Version sdkVersion, Version sdkJoinerApiVersion,
                             String updateUrl, String appKey, String appToken, String signatureMd5, boolean needPreAsset) {
        mPluginName = pluginName;
        mSdkVersion = sdkVersion;
        mSdkJoinerApiVersion = sdkJoinerApiVersion;
        mUpdateUrl = updateUrl;
        mAppKey = appKey;
        mAppToken = appToken;
        mSignatureMd5 = signatureMd5;
        mNeedPreAsset = needPreAsset;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public Version getSdkVersion() {
        return mSdkVersion;
    }

    public Version getSdkJoinerApiVersion() {
        return mSdkJoinerApiVersion;
    }

    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getAppToken() {
        return mAppToken;
    }

    /**
     * Returns this so the call can be chained onto construction, e.g. new
     * PluginUpdaterInfo(...).setCurrentPluginVersion(v).
     */
    public PluginUpdaterInfo setCurrentPluginVersion(Version currentPluginVersion) {
        mCurrentPluginVersion = currentPluginVersion;
        return this;
    }

    public Version getCurrentPluginVersion() {
        return mCurrentPluginVersion;
    }

    public String getSignatureMd5() {
        return mSignatureMd5;
    }

    public boolean getNeedPreAsset() {
        return mNeedPreAsset;
    }
}
