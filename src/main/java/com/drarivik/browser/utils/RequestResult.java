package com.drarivik.browser.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a request: whether it succeeded, its data and the URL it was made for.
 */
public class RequestResult {
    private final boolean success;
    private final Object data;
    private final String url;

    private RequestResult(boolean success, Object data, String url) {
        this.success = success;
        this.data = data;
        this.url = url;
    }

    /**
     * A JSON reply: it succeeds when the number under codeKey is 0, and its data is the text under
     * dataKey. Empty or malformed text fails with no data.
     */
    public static RequestResult fromText(String content, String codeKey, String dataKey, String url) {
        if (TextUtils.isEmpty(content)) {
            return new RequestResult(false, null, url);
        }
        try {
            JSONObject json = new JSONObject(content);
            boolean ok = json.optInt(codeKey, -1) == 0;
            return new RequestResult(ok, json.has(dataKey) ? json.get(dataKey).toString() : null, url);
        } catch (JSONException e) {
            return new RequestResult(false, null, url);
        }
    }

    /** A binary reply: it succeeds when there are bytes, which are the data. */
    public static RequestResult fromBytes(byte[] content, String codeKey, String dataKey, String url) {
        return new RequestResult(content != null && content.length > 0, content, url);
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }
}
