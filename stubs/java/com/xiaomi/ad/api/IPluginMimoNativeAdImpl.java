// Stand-in for the ad plugin's native ad (the plugin side of IPluginMimoNativeAd.Joiner): it loads
// no real ads; load succeeds only for the posId it was inited with.
package com.xiaomi.ad.api;

import android.view.View;
import android.widget.TextView;

import com.miui.zeus.utils.ContextHolder;

public class IPluginMimoNativeAdImpl implements IPluginMimoNativeAd {
    public String mAppId;
    public String mPosId;
    public IPluginMimoNativeAdListener mListener;
    public int mCirculationMaxTime;
    public long mGlobalRefreshInterval;
    public int mRecycledType = -1;

    @Override
    public void init(String appId, String posId, IPluginMimoNativeAdListener listener) {
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    @Override
    public void load(String posId) throws Exception {
        if (posId.equals(mPosId)) {
            mListener.onAdLoadSucceeded(1);
        } else {
            mListener.onAdLoadFailed();
        }
    }

    @Override
    public View getView(View convertView, int maxWidth, IPluginBitmapCreator bitmapCreator) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : new TextView(ContextHolder.getApplicationContext());
        view.setText("Ad " + mPosId);
        view.setMaxWidth(maxWidth);
        return view;
    }

    @Override
    public int getCirculationMaxTime(String posId) {
        return mCirculationMaxTime;
    }

    @Override
    public long getGlobalRefreshInterval() {
        return mGlobalRefreshInterval;
    }

    @Override
    public void recycleResourceForSliderAd(int nativeAdImageMaterialType) {
        mRecycledType = nativeAdImageMaterialType;
    }

    @Override
    public void destroy() throws Exception {
        mListener.onAdClosed();
    }
}
