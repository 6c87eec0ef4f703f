/*
 * Sends one request and parses the reply. connect asks the subclass for its request, adds appKey
 * and appToken, form-encodes the parameters and sends them. The body, read as UTF-8 from the input
 * or the error stream, goes to parseHttpResponse, and the status and parsed result are returned
 * together.
 */
package com.miui.zeus.utils.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Base of a requester: builds its request, sends it and parses the body. I/O failures throw.
 */
public abstract class HttpRequester<T extends HttpResponse> {
    protected final String mUrl;
    protected Context mContext;

    protected HttpRequester(String url) {
        mUrl = url;
    }

    protected abstract HttpRequest buildHttpRequest();

    protected abstract T parseHttpResponse(String responseBody);

    protected abstract String getTagPrefix();

    protected String getFullTag() {
        return "Zeus-" + getTagPrefix();
    }

    public HttpResult<T> connect(Context context, String appKey, String appToken) throws IOException {
        // Set first, so buildHttpRequest and parseHttpResponse already see this call's context.
        mContext = context;
        HttpRequest request = buildHttpRequest();
        // These keys are added after the subclass's parameters, so they come last unless the
        // subclass already used the same keys.
        request.addParam("appKey", appKey);
        request.addParam("appToken", appToken);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : request.mParams.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // URLEncoder turns a space into '+', and a null value is sent as the text "null". For
            // example, q = "a b" gives q=a+b.
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        boolean post = request.mMethod == HttpRequest.Method.POST;
        // For GET, the encoded parameters follow a '?' on the url. For POST, the url stays as
        // given and the parameters go in the body.
        String url = post || query.length() == 0 ? request.mUrl : request.mUrl + "?" + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(request.mMethod.name());
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream. If that stream is
            // null, the body stays empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            // An empty body is still passed to parseHttpResponse, as an empty string.
            return new HttpResult<>(status, parseHttpResponse(body.toString("UTF-8")));
        } finally {
            // This runs both on success and when any step above throws.
            connection.disconnect();
        }
    }
}
