package com.drarivik.browser.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one HttpMsg on the calling thread with the pool's first client and hands the response to
 * the message's listener in the form its body type asks for.
 */
public class HttpRequestExecutor {

    public HttpMsg newMessage(String url) {
        return new HttpMsg(url);
    }

    public void execute(HttpMsg msg) throws HttpException {
        HttpClient client = HttpClientPool.getInstance().getClient(0);
        if (client == null) {
            throw new HttpRequestException("no http client");
        }
        HttpUriRequest request;
        try {
            request = createRequest(msg);
        } catch (IllegalArgumentException e) {
            throw new HttpRequestException("bad url: " + msg.getUrl());
        }
        for (Map.Entry<String, String> e : msg.getHeaders().entrySet()) {
            request.setHeader(e.getKey(), e.getValue());
        }
        HttpEntity entity = null;
        try {
            HttpResponse response = client.execute(request);
            if (msg.isCancelled()) {
                request.abort();
                return;
            }
            int status = response.getStatusLine().getStatusCode();
            entity = response.getEntity();
            if (status < 200 || status >= 300) {
                throw new HttpStatusException(status, "status " + status + " for " + msg.getUrl());
            }
            HashMap<String, String> headers = new HashMap<String, String>();
            for (Header h : response.getAllHeaders()) {
                headers.put(h.getName(), h.getValue());
            }
            int size = entity == null ? 0 : (int) entity.getContentLength();
            HttpMsg.HttpMsgListener listener = msg.getListener();
            switch (msg.getBodyType()) {
                case STREAM:
                    if (listener != null) {
                        listener.onStream(status, headers, size, entity == null ? null : entity.getContent());
                    }
                    break;
                case BINARY: {
                    byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
                    if (listener != null) {
                        listener.onBinary(status, headers, body.length, body);
                    }
                    break;
                }
                default: {
                    String text = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                    if (listener != null) {
                        listener.onText(status, headers, text.length(), text);
                    }
                    break;
                }
            }
        } catch (IOException e) {
            request.abort();
            throw new HttpErrorException(e.toString());
        } finally {
            if (entity != null && (msg.getBodyType() != HttpMsg.BodyType.STREAM || msg.getListener() == null)) {
                try {
                    EntityUtils.consume(entity);
                } catch (IOException e) {
                    // the connection is released either way
                }
            }
        }
    }

    private static HttpUriRequest createRequest(HttpMsg msg) {
        String url = msg.getUrl();
        switch (msg.getMethod()) {
            case POST:
                return new HttpPost(url);
            case PUT:
                return new HttpPut(url);
            case DELETE:
                return new HttpDelete(url);
            default:
                return new HttpGet(url);
        }
    }
}
