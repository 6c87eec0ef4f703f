/*
 * Asks a remote update service whether a newer plugin build exists. Each request is a POST that
 * carries the host package, the plugin and SDK versions, and a JSON client-info blob. The JSON
 * reply is parsed into a RemotePlugin with the download URL, version and force-stop flag. doUpdate
 * drives the exchange and makes up to two attempts, retrying only when connect throws.
 */
package com.miui.zeus.pm.manager;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.ContextHolder;
import com.miui.zeus.utils.PackageUtils;
import com.miui.zeus.utils.http.HttpRequest;
import com.miui.zeus.utils.http.HttpRequester;
import com.miui.zeus.utils.http.HttpResponse;
import com.miui.zeus.utils.http.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

final class PluginUpdater extends HttpRequester<PluginUpdater.RemotePlugin> {
    private static final String TAG = "PluginUpdater";

    /**
     * Parsed reply from the update service; parse(JSONObject) fills the fields.
     */
    public static class RemotePlugin extends HttpResponse {
        private RemotePlugin(String responseBody) throws JSONException {
            super(responseBody);
        }

        public boolean mForceStop;

        public String mPluginUrl;
        public String mVersion;
        public String mMd5;

        /**
         * A reply counts as an update only when both a URL and a version are present.
         */
        @Override
        public boolean hasContent() {
            return !TextUtils.isEmpty(mPluginUrl) && !TextUtils.isEmpty(mVersion);
        }

        @Override
        protected void parse(JSONObject content) {
            // A missing "url" becomes "", while a missing "v" becomes null; hasContent treats both
            // as empty.
            mPluginUrl = content.optString("url");
            mVersion = content.optString("v", null);
            // Only the integer 1 sets force-stop; a missing field or any other value leaves it
            // false.
            mForceStop = content.optInt("fs", 0) == 1;
        }

        /**
         * Returns null instead of throwing when the body cannot be parsed, so callers must handle
         * a null result.
         */
        public static RemotePlugin parse(String responseBody) {
            RemotePlugin remotePlugin = null;
            try {
                remotePlugin = new RemotePlugin(responseBody);
            } catch (Exception e) {
                Logger.e(TAG, "parse response exception, response: " + responseBody, e);
            }
            return remotePlugin;
        }
    }

    /**
     * Total attempts, not extra retries: the loop below runs twice at most.
     */
    private static final int MAX_RETRY_COUNT = 2;

    private static final String KEY_API_LEVEL = "apiLevel";
    private static final String KEY_HOST_PACKAGE_NAME = "pn";
    private static final String KEY_HOST_PACKAGE_VERSION = "v";

    private PluginUpdaterInfo mPluginUpdaterInfo;

    public PluginUpdater(PluginUpdaterInfo pluginUpdaterInfo) {
        super(pluginUpdaterInfo.getUpdateUrl());
        mPluginUpdaterInfo = pluginUpdaterInfo;
    }

    /**
     * Returns null when the URL cannot be turned into a request. Otherwise the fixed apiLevel "1"
     * is sent with the host package name and version code, followed by the plugin and SDK fields
     * and the client-info JSON.
     */
    @Override
    protected HttpRequest buildHttpRequest() {
        HttpRequest request = HttpRequest.create(mUrl);
        if (null == request) {
            return null;
        }
        request.setMethod(HttpRequest.Method.POST);

        request.addParam(KEY_API_LEVEL, "1");
        request.addParam(KEY_HOST_PACKAGE_NAME, mContext.getPackageName());
        request.addParam(KEY_HOST_PACKAGE_VERSION, String.valueOf(PackageUtils.getVersionCode(mContext)));

        addSdkAndPluginInfo(request);
        addClientInfo(request);

        Logger.d(getFullTag(), "HttpRequest: " + request.toString());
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
        request.addParam("pln", mPluginUpdaterInfo.getPluginName());
        // setCurrentPluginVersion must have been called before a request is built, because
        // toString is called on this value.
        request.addParam("plv", mPluginUpdaterInfo.getCurrentPluginVersion().toString());
        request.addParam("sv", mPluginUpdaterInfo.getSdkVersion().toString());
        request.addParam("jav", mPluginUpdaterInfo.getSdkJoinerApiVersion().toString());
    }

    private void addClientInfo(HttpRequest request) {
        request.addParam("clientInfo", new PluginUpdaterClientInfo(mContext, mPluginUpdaterInfo).clientInfo());
    }

    /**
     * Returns null when no updater info is set or when both attempts throw. The first connect call
     * that returns ends the loop, even if its result reports a failed request.
     */
    public HttpResult<RemotePlugin> doUpdate() {
        HttpResult<RemotePlugin> response = null;
        if (null == mPluginUpdaterInfo) {
            return response;
        }
        // retry only when connecting throws
        int retry = 0;
        // The post-increment compares 0 and then 1 against 2, which gives exactly two passes.
        while (retry++ < MAX_RETRY_COUNT) {
            try {
                Context context = ContextHolder.getApplicationContext();
                return connect(context, mPluginUpdaterInfo.getAppKey(),
                        mPluginUpdaterInfo.getAppToken());
            } catch (Exception e) {
                Logger.e(getFullTag(), "doUpdate exception", e);
            }
        }
        return response;
    }
}
