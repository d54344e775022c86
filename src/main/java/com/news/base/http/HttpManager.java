/*
 * Runs the HTTP request described by each HttpMsg through HttpURLConnection on a shared
 * three-thread pool, then hands the status, headers and body to the message's listener. send tags
 * the message and queues execute. execute handles cancellation, the start and finish callbacks and
 * timeout retries. request makes one attempt and picks the callback by response type. readAll
 * buffers a whole body.
 */
package com.news.base.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends HttpMsg requests on a small pool of threads and reports each outcome to the message's
 * listener: onStart, then a response of the message's type or onError, then onFinish. A message
 * cancelled before it runs gets only onCancel. A timeout is retried up to the message's retry
 * count.
 */
public class HttpManager {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout of every attempt.
     */
    static final int TIMEOUT = 15000;

    private static final HttpManager INSTANCE = new HttpManager();
    /**
     * At most three requests run at once, and later sends wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final AtomicInteger nextId = new AtomicInteger();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public void send(final HttpMsg msg) {
        // The counter is shared by all callers, so each send gets a distinct tag in this process:
        // the first is "news-1", the next "news-2".
        msg.setTag("news-" + nextId.incrementAndGet());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(msg);
            }
        });
    }

    void execute(HttpMsg msg) {
        HttpMsg.HttpMsgListener listener = msg.getListener();
        // Cancellation is checked only here, before onStart, so a message that is already running
        // is not interrupted.
        if (msg.isCancelled()) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        try {
            // Only SocketTimeoutException is retried. For example, with a retry count of 2,
            // attempts 0 and 1 retry, and a timeout on attempt 2 is rethrown. Any other
            // IOException goes straight to onError.
            for (int attempt = 0; ; attempt++) {
                try {
                    request(msg, listener);
                    break;
                } catch (SocketTimeoutException e) {
                    if (attempt >= msg.getRetryCount()) {
                        throw e;
                    }
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                // Status 0 marks a transport failure, as opposed to the HTTP status errors
                // reported from request.
                listener.onError(new HttpError(0, e.getMessage(), e));
            }
        } finally {
            if (listener != null) {
                // Runs after success, after either kind of error, and even if a callback throws.
                listener.onFinish();
            }
        }
    }

    private void request(HttpMsg msg, HttpMsg.HttpMsgListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(msg.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(msg.getMethod().name());
            for (Map.Entry<String, String> header : msg.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Raw bytes take precedence over text content, which is encoded as UTF-8. With neither
            // set, no body is written.
            byte[] body = msg.getBytes() != null ? msg.getBytes()
                    : msg.getContent() != null ? msg.getContent().getBytes("UTF-8") : null;
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            msg.setStatusCode(code);
            // Only 200 counts as success, so 201 or 204 goes to onError with that code. request
            // returns normally here, so the status is not retried and onFinish still follows.
            if (code != HttpURLConnection.HTTP_OK) {
                if (listener != null) {
                    listener.onError(new HttpError(code, conn.getResponseMessage(), null));
                }
                return;
            }
            HashMap<String, String> headers = new HashMap<String, String>();
            // The null key (the status line) is skipped, and only the first value of a repeated
            // header is kept.
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // -1 when the length is unknown. This value is passed only to stream listeners;
            // buffered responses report their real byte count.
            int length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            if (listener == null) {
                in.close();
                return;
            }
            if (msg.getType() == HttpMsg.ResponseType.STREAM) {
                // The listener must consume the stream inside this call, because it is closed and
                // the connection disconnected right after.
                listener.onStreamResponse(code, headers, length, in);
                in.close();
                return;
            }
            byte[] bytes = readAll(in);
            if (msg.getType() == HttpMsg.ResponseType.BINARY) {
                listener.onBinaryResponse(code, headers, bytes.length, bytes);
            } else {
                listener.onTextResponse(code, headers, bytes.length, new String(bytes, "UTF-8"));
            }
        } finally {
            // Runs on every path, so each retry opens a fresh connection.
            conn.disconnect();
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until end of stream and closes it even on failure. An
     * empty body gives a zero-length array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
