// Stand-in for the ad plugin's config (the plugin side of IPluginMimoPluginConfig.Joiner): it keeps
// the five settings; sLast is the newest one made.
package com.xiaomi.ad.api;

public class IPluginMimoPluginConfigImpl implements IPluginMimoPluginConfig {
    public static IPluginMimoPluginConfigImpl sLast;
    public boolean mDebugOn;
    public boolean mStagingOn;
    public String[] mValidatePair;
    public String mVersion;
    public String mSdkVersion;

    public IPluginMimoPluginConfigImpl() {
        sLast = this;
    }

    @Override
    public void setDebugOn(boolean debugOn) {
        mDebugOn = debugOn;
    }

    @Override
    public void setStagingOn(boolean stagingOn) {
        mStagingOn = stagingOn;
    }

    @Override
    public void setValidatePair(String first, String second) {
        mValidatePair = new String[]{first, second};
    }

    @Override
    public void setVersion(String version) {
        mVersion = version;
    }

    @Override
    public void setSdkVersion(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }
}
