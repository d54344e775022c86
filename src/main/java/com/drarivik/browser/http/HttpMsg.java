/*
 * Describes one request queued on HttpManager: URL, method (GET by default), headers, body type
 * (TEXT by default), priority, retry count, id, tag, a cancel flag and a listener. HttpManager
 * reads the priority to order its queue, sets the id when the message is enqueued, reads the retry
 * count to bound attempts and sets the cancel flag from cancelAll. The worker calls the listener's
 * onStart, then onComplete, then onError if the request failed. ListenerAdapter implements every
 * callback as a no-op so a caller overrides only the ones it needs.
 */
package com.drarivik.browser.http;

import java.io.InputStream;
import java.util.HashMap;

public class HttpMsg {
    public interface HttpMsgListener {
        /** Starts before the http connection created */
        void onStart();

        /** TEXT / BINARY / Data Stream */
        void onText(int statusCode, HashMap<String, String> headers,
                    int totalSize, String responseText);

        /**
         * Like onText, onBinary and onStream receive the status code, the headers and a total
         * size, each with the body in a different form.
         */
        void onBinary(int statusCode, HashMap<String, String> headers,
                      int totalSize, byte[] buffer);

        void onStream(int statusCode, HashMap<String, String> headers,
                      int totalSize, InputStream responseStream);

        /** Completed on success or fail. */
        void onComplete();

        void onError(HttpException ex);
    }

    /**
     * Declared abstract although nothing is left to implement, so it is used through an anonymous
     * or named subclass.
     */
    public abstract static class ListenerAdapter implements HttpMsgListener {
        public void onText(int statusCode, HashMap<String, String> headers, int totalSize, String responseText) {
            // NOOP
        }

        public void onStart() {
            // NOOP
        }

        public void onError(HttpException ex) {
            // NOOP
        }

        public void onBinary(int statusCode, HashMap<String, String> headers, int totalSize, byte[] buffer) {
            // NOOP
        }

        public void onStream(int statusCode, HashMap<String, String> headers, int totalSize, InputStream responseStream) {
            // NOOP
        }

        public void onComplete() {
            // NOOP
        }
    }

    public HttpMsg(String url) {
        this.url = url;
    }

    public static enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public static enum BodyType {
        TEXT, STREAM, BINARY
    }

    private BodyType bodyType = BodyType.TEXT;
    private String responseText;
    private byte[] responseBody;

    private HttpMethod method = HttpMethod.GET;

    /**
     * HttpManager's queue takes larger values first; every message starts at 0.
     */
    private int priority = 0;

    /**
     * Set to true by HttpManager.cancelAll on a message that a worker has already taken; its
     * accessors are package-private.
     */
    private boolean cancelled = false;

    /**
     * getHeaders returns this live map, so callers add request headers by putting into it.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();


    private String url;

    /**
     * Assigned by HttpManager.enqueue from 1000 upward and used as the key in its pendingMsgs.
     */
    private int msgId;

    private HttpMsgListener listener;

    /**
     * Defaults to 0, which gives a single attempt because the worker runs retryCount + 1 tries.
     */
    private int retryCount;
    private String tag;

    public BodyType getBodyType() {
        return bodyType;
    }

    public void setBodyType(BodyType bodyType) {
        this.bodyType = bodyType;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public String getResponseText() {
        return responseText;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public HttpMsgListener getListener() {
        return listener;
    }

    public void setListener(HttpMsgListener listener) {
        this.listener = listener;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public int getId() {
        return msgId;
    }

    public void setId(int msgId) {
        this.msgId = msgId;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    int getRetryCount() {
        return retryCount;
    }

    String getTag() {
        return tag;
    }

    void setTag(String tag) {
        this.tag = tag;
    }
}
