package com.miui.zeus.utils.http;

/**
 * The outcome of a request: HTTP status and the parsed response.
 */
public class HttpResult<T> {
    private final int mStatusCode;
    private final T mResult;

    public HttpResult(int statusCode, T result) {
        mStatusCode = statusCode;
        mResult = result;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public T getResult() {
        return mResult;
    }
}
