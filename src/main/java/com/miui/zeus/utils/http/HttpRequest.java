/*
 * Describes one request for HttpRequester: the url, the method (GET unless setMethod changes it),
 * and parameters kept in insertion order. The fields are package-private so the requester reads
 * them directly.
 */
package com.miui.zeus.utils.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: method, url and parameters.
 */
public class HttpRequest {
    public enum Method {
        GET, POST
    }

    final String mUrl;
    Method mMethod = Method.GET;
    final Map<String, String> mParams = new LinkedHashMap<>();

    private HttpRequest(String url) {
        mUrl = url;
    }

    public static HttpRequest create(String url) {
        return new HttpRequest(url);
    }

    public void setMethod(Method method) {
        mMethod = method;
    }

    public void addParam(String key, String value) {
        // A repeated key replaces the value but keeps the key's first position.
        mParams.put(key, value);
    }

    @Override
    public String toString() {
        return mMethod + " " + mUrl + " " + mParams;
    }
}
