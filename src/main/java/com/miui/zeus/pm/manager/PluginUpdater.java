package com.miui.zeus.pm.manager;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.utils.b.a_2;
import com.miui.zeus.utils.b_2;
import com.miui.zeus.utils.http.HttpRequest;
import com.miui.zeus.utils.http.e;
import com.miui.zeus.utils.http.f;
import com.miui.zeus.utils.http.g;

import org.json.JSONException;
import org.json.JSONObject;

final class PluginUpdater extends g<PluginUpdater.RemotePlugin> {
    private static final String TAG = "PluginUpdater";

    public static class RemotePlugin extends f {
        private RemotePlugin(String responseBody) throws JSONException {
            super(responseBody);
        }

        public boolean mForceStop;

        public String mPluginUrl;
        public String mVersion;
        public String mMd5;

        @Override
        public boolean hasContent() {
            return !TextUtils.isEmpty(mPluginUrl) && !TextUtils.isEmpty(mVersion);
        }

        @Override
        protected void parse(JSONObject content) {
            mPluginUrl = content.optString("url");
            mVersion = content.optString("v", null);
            mForceStop = content.optInt("fs", 0) == 1;
        }

        public static RemotePlugin parse(String responseBody) {
            RemotePlugin remotePlugin = null;
            try {
                remotePlugin = new RemotePlugin(responseBody);
            } catch (Exception e) {
                com.miui.zeus.a.a_2.b(TAG, "parse response exception, response: " + responseBody, e);
            }
            return remotePlugin;
        }
    }

    private static final int MAX_RETRY_COUNT = 2;

    private static final String KEY_API_LEVEL = "apiLevel";
    private static final String KEY_HOST_PACKAGE_NAME = "pn";
    private static final String KEY_HOST_PACKAGE_VERSION = "v";

    private PluginUpdaterInfo mPluginUpdaterInfo;

    public PluginUpdater(PluginUpdaterInfo pluginUpdaterInfo) {
        super(pluginUpdaterInfo.getUpdateUrl());
        mPluginUpdaterInfo = pluginUpdaterInfo;
    }

    @Override
    protected HttpRequest buildHttpRequest() {
        HttpRequest request = HttpRequest.k(mUrl);
        if (null == request) {
            return null;
        }
        request.a(HttpRequest.Method.POST);

        request.g(KEY_API_LEVEL, "1");
        request.g(KEY_HOST_PACKAGE_NAME, mContext.getPackageName());
        request.g(KEY_HOST_PACKAGE_VERSION, String.valueOf(a_2.g(mContext)));

        addSdkAndPluginInfo(request);
        addClientInfo(request);

        com.miui.zeus.a.a_2.d(getFullTag(), "HttpRequest: " + request.toString());
        return request;
    }

    @Override
    protected RemotePlugin parseHttpResponse(String responseBody) {
        return RemotePlugin.parse(responseBody);
    }

    @Override
    protected String getTagPrefix() {
        return TAG;
    }

    private void addSdkAndPluginInfo(HttpRequest request) {
        request.g("pln", mPluginUpdaterInfo.getPluginName());
        request.g("plv", mPluginUpdaterInfo.getCurrentPluginVersion().toString());
        request.g("sv", mPluginUpdaterInfo.getSdkVersion().toString());
        request.g("jav", mPluginUpdaterInfo.getSdkJoinerApiVersion().toString());
    }

    private void addClientInfo(HttpRequest request) {
        request.g("clientInfo", new PluginUpdaterClientInfo(mContext, mPluginUpdaterInfo).clientInfo());
    }

    public e<RemotePlugin> doUpdate() {
        e<RemotePlugin> response = null;
        if (null == mPluginUpdaterInfo) {
            return response;
        }
        // retry only when connecting throws
        int retry = 0;
        while (retry++ < MAX_RETRY_COUNT) {
            try {
                Context context = b_2.getApplicationContext();
                return connect(context, mPluginUpdaterInfo.getAppKey(),
                        mPluginUpdaterInfo.getAppToken());
            } catch (Exception e) {
                com.miui.zeus.a.a_2.b(getFullTag(), "doUpdate exception", e);
            }
        }
        return response;
    }
}
