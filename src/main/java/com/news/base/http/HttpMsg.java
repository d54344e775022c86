/*
 * Describes one HTTP request and the hooks for its result: url, body text or bytes, headers,
 * method, expected response type and a listener. Defaults are a GET request that expects a TEXT
 * response, with an empty mutable header map and zero retries. The listener interface has one
 * response callback per ResponseType, plus start, error, finish and cancel hooks. ListenerAdapter
 * turns every hook except onFinish into a no-op, so a subclass overrides only what it needs. The
 * tag, request id and cancel flag are package-private, so only code in com.news.base.http can read
 * them or set the tag.
 */
package com.news.base.http;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class HttpMsg {

    /**
     * Chooses how the body reaches the listener: as a String, an InputStream or a byte array,
     * matching the TEXT, STREAM and BINARY callbacks.
     */
    public static enum ResponseType {
        TEXT, STREAM, BINARY
    }

    public static enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    private String url;
    private String content;
    private byte[] bytes;
    private HttpMsgListener listener;
    private String tag;
    private ResponseType type = ResponseType.TEXT; // 默认为TEXT类型
    private HttpMethod method = HttpMethod.GET; // 默认为GET方法
    private int statusCode;
    private int retryCount = 0;
    private boolean cancelled = false; // 是否已经取消
    /**
     * Each message gets its own map, and getHeaders returns this same instance, so headers are
     * added by changing the returned map.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private int requestId;

    public static interface HttpMsgListener {

        public void onStart();

        /**
         * Get STREAM Type Response.
         */
        public void onStreamResponse(int code, HashMap<String, String> headers, int length,
                InputStream inputStream);

        /**
         * Get TEXT Type Response.
         */
        public void onTextResponse(int code, HashMap<String, String> headers, int length,
                String contents);

        /**
         * Get BINARY Type Response.
         */
        public void onBinaryResponse(int code, HashMap<String, String> headers, int length,
                byte[] bytes);

        public void onError(HttpError error);

        public void onFinish();

        public void onCancel();

    }

    public ResponseType getType() {
        return type;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setListener(HttpMsgListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getContent() {
        return content;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public HttpMsgListener getListener() {
        return listener;
    }

    boolean isCancelled() {
        return cancelled;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    int getRequestId() {
        return requestId;
    }

    String getTag() {
        return tag;
    }

    /**
     * 简化的HttpMsgListener，子类需实现 onFinish
     * 
     */
    public static abstract class ListenerAdapter implements HttpMsgListener {

        public void onStart() {
        }

        public void onStreamResponse(int code, HashMap<String, String> headers, int length,
                InputStream inputStream) {
        }

        public void onTextResponse(int code, HashMap<String, String> headers, int length,
                String contents) {
        }

        public void onBinaryResponse(int code, HashMap<String, String> headers, int length,
                byte[] bytes) {
        }

        public void onError(HttpError error) {
        }

        public void onCancel() {
        }

    }

}
