// Stand-in for the ad plugin's own ad listener (the plugin side of
// IPluginMimoNativeAdListener.Joiner): it keeps the events it hears; sLast is the newest one made.
package com.xiaomi.ad.api;

import java.util.ArrayList;
import java.util.List;

public class IPluginMimoNativeAdListenerImpl implements IPluginMimoNativeAdListener {
    public static IPluginMimoNativeAdListenerImpl sLast;
    public final List<String> mEvents = new ArrayList<>();

    public IPluginMimoNativeAdListenerImpl() {
        sLast = this;
    }

    @Override
    public void onAdLoadFailed() {
        mEvents.add("onAdLoadFailed");
    }

    @Override
    @Deprecated
    public void onAdLoadSucceeded() {
        mEvents.add("onAdLoadSucceeded");
    }

    @Override
    public void onAdImpressed() {
        mEvents.add("onAdImpressed");
    }

    @Override
    public void onAdClicked() {
        mEvents.add("onAdClicked");
    }

    @Override
    public void onAdClosed() {
        mEvents.add("onAdClosed");
    }

    @Override
    public void onOtherEvent(int event) {
        mEvents.add("onOtherEvent(" + event + ")");
    }

    @Override
    public void onAdLoadSucceeded(int count) {
        mEvents.add("onAdLoadSucceeded(" + count + ")");
    }

    @Override
    public void onnStimulateSuccess() {
        mEvents.add("onnStimulateSuccess");
    }
}
