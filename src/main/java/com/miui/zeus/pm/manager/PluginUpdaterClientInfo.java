/*
 * Builds the JSON string sent as the "clientInfo" request parameter. It holds four sections:
 * device, user and application details from ClientInfo, and a "context" object. The "context"
 * object repeats the plugin name, plugin version, SDK version and joiner API version held in the
 * updater info. Errors are logged instead of thrown, so a string is returned even when some
 * sections fail.
 */
package com.miui.zeus.pm.manager;

import android.content.Context;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.clientInfo.ClientInfo;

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
        return ClientInfo.getDeviceInfo(mContext);
    }

    private JSONObject buildUserInfo() {
        return ClientInfo.getUserInfo(mContext);
    }

    private JSONObject buildApplicationInfo() {
        return ClientInfo.getApplicationInfo(mContext);
    }

    /**
     * Same four values that PluginUpdater sends as the pln/plv/sv/jav form fields, placed here as
     * JSON values instead of strings.
     */
    private JSONObject buildContext() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pln", mPluginUpdaterInfo.getPluginName());
            jsonObj.put("plv", mPluginUpdaterInfo.getCurrentPluginVersion());
            jsonObj.put("sv", mPluginUpdaterInfo.getSdkVersion());
            jsonObj.put("jav", mPluginUpdaterInfo.getSdkJoinerApiVersion());
        } catch (Exception e) {
            Logger.e(TAG, "buildCommonApplicationInfo exception", e);
        }
        return jsonObj;
    }

    /**
     * A section that throws stops the remaining puts, but whatever was added before it is still
     * serialized and returned.
     */
    public String clientInfo() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("deviceInfo", buildDeviceInfo());
            jsonObj.put("userInfo", buildUserInfo());
            jsonObj.put("applicationInfo", buildApplicationInfo());
            jsonObj.put("context", buildContext());
        } catch (Exception e) {
            Logger.e(TAG, "clientInfo exception", e);
        }
        return jsonObj.toString();
    }
}
