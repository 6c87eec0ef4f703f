package com.miui.zeus.pm.manager;

import android.content.Context;

import com.miui.zeus.utils.clientInfo.a_2;

import org.json.JSONObject;

final class PluginUpdaterClientInfo {
    private static final String TAG = "PluginUpdaterClientInfo";

    private Context mContext;
    private PluginUpdaterInfo mPluginUpdaterInfo;

    public PluginUpdaterClientInfo(Context context, PluginUpdaterInfo pluginUpdaterInfo) {
        mContext = context;
        mPluginUpdaterInfo = pluginUpdaterInfo;
    }

    private JSONObject buildDeviceInfo() {
        return a_2.v(mContext);
    }

    private JSONObject buildUserInfo() {
        return a_2.w(mContext);
    }

    private JSONObject buildApplicationInfo() {
        return a_2.x(mContext);
    }

    private JSONObject buildContext() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pln", mPluginUpdaterInfo.getPluginName());
            jsonObj.put("plv", mPluginUpdaterInfo.getCurrentPluginVersion());
            jsonObj.put("sv", mPluginUpdaterInfo.getSdkVersion());
            jsonObj.put("jav", mPluginUpdaterInfo.getSdkJoinerApiVersion());
        } catch (Exception e) {
            com.miui.zeus.a.a_2.b(TAG, "buildCommonApplicationInfo exception", e);
        }
        return jsonObj;
    }

    public String clientInfo() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("deviceInfo", buildDeviceInfo());
            jsonObj.put("userInfo", buildUserInfo());
            jsonObj.put("applicationInfo", buildApplicationInfo());
            jsonObj.put("context", buildContext());
        } catch (Exception e) {
            com.miui.zeus.a.a_2.b(TAG, "clientInfo exception", e);
        }
        return jsonObj.toString();
    }
}
