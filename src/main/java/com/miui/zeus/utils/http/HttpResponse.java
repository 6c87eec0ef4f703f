package com.miui.zeus.utils.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of a parsed response: the body is a JSON object handed to parse.
 */
public abstract class HttpResponse {
    protected HttpResponse(String responseBody) throws JSONException {
        parse(new JSONObject(responseBody));
    }

    protected abstract void parse(JSONObject content);

    public abstract boolean hasContent();
}
