/*
 * Runs HTTP requests on background pools and reports results through HttpListener. requestGet and
 * requestPostBody build a Request2 and submit executeRequest to normalExecutor; they return the
 * request, or null when the pool rejects the task. executeRequest calls openWithRedirects, which
 * opens each hop through openConnection; openConnection sets timeouts and TLS and has applyMethod
 * write the headers, method and body. A 200 response has its headers and body stream handed to
 * onResponse. Any other status or a thrown error goes to onError as an AdError chosen by exception
 * type or message tag.
 */
package com.cmcm.cmadsdk.utils;

import android.net.SSLCertificateSocketFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.cmcm.cmadsdk.adsdk.AdError;
import com.cmcm.cmadsdk.internal.config.SdkConfig;
import com.cmcm.cmadsdk.utils.thread.NamedThreadFactory;

public class Networking {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * At least 5 threads, more on larger devices: 8 cores give 8, 4 cores give 5.
     */
    private static final int CORE_POOL_SIZE = Math.max(CPU_COUNT, 5);
    private static Executor normalExecutor;
    private static Executor videoExecutor;

    static {
        normalExecutor = createNormalExecutor();
        // A single-thread pool with its own 128-slot queue, kept apart from normalExecutor.
        videoExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128),
                NamedThreadFactory.newNamedThreadFactory("Networking: video request"));
    }

    private static Executor createNormalExecutor() {
        // Core and maximum sizes are equal, so the pool never grows past CORE_POOL_SIZE. Once
        // every thread is busy and 128 tasks are queued, execute throws and tryExecute reports
        // false. allowCoreThreadTimeOut lets idle threads end after 30 s; a NoSuchMethodError from
        // that call is caught.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 30,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
                NamedThreadFactory.newNamedThreadFactory("Networking: normal request"));
        try {
            executor.allowCoreThreadTimeOut(true);
        } catch (Exception e) {
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return executor;
    }

    public static Request2 requestGet(final String url, String paramQuery,
                                      HttpListener httpListener) {
        final Request2 request = new Request2();
        // paramQuery goes into the URL; method 0 maps to GET in applyMethod.
        request.setUrl(appendQuery(url, paramQuery));
        request.setListener(httpListener);
        request.setMethod(0);
        // If the pool rejects the task, null is returned and the listener is never called.
        if (!tryExecute(normalExecutor, new Runnable() {
            @Override
            public void run() {
                executeRequest(request);
            }
        })) {
            return null;
        }
        return request;
    }

    public static Request2 requestPost(final String url, String paramQuery,
                                       HttpListener httpListener) {
        return requestPostBody(url, paramQuery, null, httpListener);
    }

    public static Request2 requestPostBody(final String url, final String paramQuery,
                                           Map<String, String> extraHeaders, HttpListener httpListener) {
        // This subclass sends the raw paramQuery as UTF-8 bytes instead of form-encoded params. A
        // null paramQuery makes getBytes throw; the exception is swallowed, so the POST goes out
        // with no body.
        final Request2 request = new Request2() {
            @Override
            public byte[] getBody() {
                byte[] bytes = null;
                try {
                    bytes = paramQuery.getBytes("UTF-8");
                } catch (Exception ignore) {

                }
                return bytes;
            }
        };
        request.setUrl(url);
        request.setListener(httpListener);
        request.setMethod(1);
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            request.addHeaders(extraHeaders);
        }
        if (!tryExecute(normalExecutor, new Runnable() {
            @Override
            public void run() {
                executeRequest(request);
            }
        })) {
            return null;
        }
        return request;
    }

    /**
     * Any exception from execute, such as the rejection when the queue is full, becomes false.
     */
    private static boolean tryExecute(Executor executor, Runnable runnable) {
        try {
            executor.execute(runnable);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when reading fails or the charset name is unsupported; the stream is not closed
     * here.
     */
    public static String readString(InputStream inputStream, String charset) {
        try {
            byte[] bytes = readBytes(inputStream);
            if (bytes != null) {
                return new String(bytes, charset);
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; any exception drops the partial data and yields
     * null.
     */
    public static byte[] readBytes(InputStream inputStream) {
        byte[] result = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = inputStream.read(buffer)) >= 0) {
                os.write(buffer, 0, count);
            }
            os.flush();
            result = os.toByteArray();
        } catch (Exception ignore) {
        }
        return result;
    }

    public static String appendQuery(String url, String params) {
        String builder = url;
        if (!TextUtils.isEmpty(params)) {
            if (url.trim().endsWith("?")) {
                builder += params;
            } else {
                builder += "?" + params;
            }
        }
        return builder;
    }

    private static void executeRequest(@NonNull Request2 request) {
        HttpListener httpListener = request.listener;
        AdError error;
        int responseCode = -1;
        // An empty URL fails at once with code -1, before any connection is opened.
        if (TextUtils.isEmpty(request.url)) {
            error = AdError.NETWORK_URL_ERROR;
            notifyError(httpListener, responseCode, error);
        } else {
            InputStream in = null;
            HttpURLConnection connection = null;
            try {
                connection = openWithRedirects(request);
                // openWithRedirects has already read the status, so this returns the stored code
                // of the final hop.
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    HashMap<String, String> headers = new HashMap<>();
                    // Index 0 is the status line, whose key is null, so keys start at 1. The loop
                    // ends at the first missing key, and a repeated header keeps only the value
                    // getHeaderField(key) returns.
                    int index = 1;
                    String key;
                    while ((key = connection.getHeaderFieldKey(index++)) != null) {
                        String value = connection.getHeaderField(key);
                        headers.put(key, value);
                    }
                    in = connection.getInputStream();
                    String contentCharset = getCharset(connection.getContentType());
                    // The stream is closed in finally as soon as onResponse returns, so the
                    // listener must read it before returning. Without a listener the body is still
                    // read to the end and discarded.
                    if (httpListener != null) {
                        httpListener.onResponse(responseCode, headers, in, contentCharset, connection.getContentLength());
                    } else {
                        readString(in, contentCharset);
                    }
                } else {
                    error = AdError.NETWORK_RESPONSE_ERROR;
                    notifyError(httpListener, responseCode, error);
                }
            } catch (SocketTimeoutException e) {
                // responseCode is still -1 when the timeout hit before any status arrived.
                error = AdError.NETWORK_TIMEOUT_ERROR.withCause(e);
                notifyError(httpListener, responseCode, error);
            } catch (Throwable e) {
                // Errors raised in this class carry a message prefix that selects the AdError:
                // openWithRedirects throws REDIRECT_ and PROTOCOL_ tags, and encodeForm throws
                // "ENCODING_ERROR_TAG:UTF-8". Untagged messages, such as applyMethod's "Unknown
                // mMethod type.", are passed on through withMessage.
                String message = e.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    if (message.startsWith("ENCODING_ERROR_TAG:")) {
                        error = AdError.NETWORK_ENCODING_ERROR.withCause(e);
                        notifyError(httpListener, responseCode, error);
                    } else if (message.startsWith("PROTOCOL_ERROR_TAG:")) {
                        error = AdError.NETWORK_PROTOCOL_ERROR.withCause(e);
                        notifyError(httpListener, responseCode, error);
                    } else if (message.startsWith("REDIRECT_ERROR_TAG:")) {
                        error = AdError.NETWORK_REDIRECT_ERROR.withCause(e);
                        notifyError(httpListener, responseCode, error);
                    } else {
                        error = AdError.NETWORK_OTHER_ERROR.withMessage(message).withCause(e);
                        notifyError(httpListener, responseCode, error);
                    }
                } else {
                    error = AdError.NETWORK_OTHER_ERROR.withCause(e);
                    notifyError(httpListener, responseCode, error);
                }
            } finally {
                // Runs on every outcome that opened a connection, closing the body stream before
                // disconnecting.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignore) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static void notifyError(HttpListener httpListener, int responseCode, AdError error) {
        if (httpListener != null) {
            httpListener.onError(responseCode, error);
        }
    }

    /**
     * Skips the media type and returns the first "charset=" parameter, e.g. "text/html;
     * charset=ISO-8859-1" gives "ISO-8859-1". The name match is case-sensitive and any quotes are
     * kept; with no match the result is "UTF-8".
     */
    public static String getCharset(String contentType) {
        if (!TextUtils.isEmpty(contentType)) {
            String[] split = contentType.split(";");
            for (int i = 1; i < split.length; i++) {
                String str = split[i].trim();
                String[] pair = str.split("=");
                if (pair.length == 2 && pair[0].equals("charset")) {
                    return pair[1];
                }
            }
        }
        return "UTF-8";
    }

    private static void applyMethod(@NonNull HttpURLConnection connection, @NonNull Request2 request) throws IOException {
        {
            // Headers go in first, because writing a body opens the connection and
            // addRequestProperty would then throw.
            for (String header : request.headers.keySet()) {
                String value = request.headers.get(header);
                connection.addRequestProperty(header, value);
            }
            // 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH;
            // -1 sends a POST only when there is a body
            switch (request.method) {
                case 0:
                    connection.setRequestMethod("GET");
                    break;
                case 1:
                    connection.setRequestMethod("POST");
                    writeRequestBody(connection, request);
                    break;
                case 2:
                    connection.setRequestMethod("PUT");
                    writeRequestBody(connection, request);
                    break;
                case 3:
                    connection.setRequestMethod("DELETE");
                    break;
                case 4:
                    connection.setRequestMethod("HEAD");
                    break;
                case 5:
                    connection.setRequestMethod("OPTIONS");
                    break;
                case 6:
                    connection.setRequestMethod("TRACE");
                    break;
                case 7:
                    connection.setRequestMethod("PATCH");
                    writeRequestBody(connection, request);
                    break;
                case -1:
                    // Without a body, -1 leaves the connection at its default method, GET.
                    byte[] body = request.getBody();
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                        out.write(body);
                        out.close();
                    }
                    break;
                default:
                    // executeRequest reports this as NETWORK_OTHER_ERROR carrying this message.
                    throw new IllegalStateException("Unknown mMethod type.");
            }
        }
    }

    private static void writeRequestBody(HttpURLConnection connection, @NonNull Request2 request) throws IOException {
        // A null body writes nothing, so a POST, PUT or PATCH without params goes out empty; the
        // stream is closed after writing.
        byte[] body = request.getBody();
        if (body != null) {
            connection.setDoOutput(true);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();
        }
    }

    /**
     * Opens the connection and follows up to 10 redirects (301/302) by hand.
     */
    private static HttpURLConnection openWithRedirects(@NonNull Request2 request) throws Exception {
        URL url = new URL(request.url);
        String protocol = url.getProtocol();
        int redirectCount = 0;
        while (true) {
            // The count is tested before it is incremented, so up to 11 connections are made, the
            // first request plus ten redirects; an eleventh 301 or 302 leads to the throw.
            if (redirectCount++ > 10 || request.redirectDisabled) {
                throw new Exception("REDIRECT_ERROR_TAG:max count = 10");
            }
            // Checked on every hop, so a redirect to a non-HTTP scheme ends as a protocol error.
            if (!"https".equalsIgnoreCase(protocol) && !"http".equalsIgnoreCase(protocol)) {
                throw new Exception("PROTOCOL_ERROR_TAG:url = " + request.url);
            }
            // Each hop goes through openConnection again, so method, headers and body are re-sent
            // to the new location; e.g. a POST answered with 302 is sent again as a POST.
            HttpURLConnection connection = openConnection(url, request);
            int responseCode;
            try {
                responseCode = connection.getResponseCode();
            } catch (IOException e) {
                // A failed hop is disconnected before the rethrow; executeRequest then maps the
                // IOException, e.g. a SocketTimeoutException becomes a timeout error.
                connection.disconnect();
                throw e;
            }
            // Only 301 and 302 are followed; other codes such as 307 come back as the final
            // response and then fail the HTTP_OK check.
            if (responseCode != 301 && responseCode != 302) {
                return connection;
            }
            String location = connection.getHeaderField("Location");
            // The request keeps the last Location seen.
            request.redirectLocation = location;
            connection.disconnect();
            url = new URL(url, location);
            protocol = url.getProtocol();
        }
    }

    private static HttpURLConnection openConnection(@NonNull URL url, @NonNull Request2 request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // openWithRedirects follows redirects itself, so automatic following is off. The request
        // timeout, 5000 ms by default, bounds the connect, each read and the TLS handshake via
        // TlsSocketFactory.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(request.getTimeout());
        connection.setReadTimeout(request.getTimeout());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        if ("https".equals(url.getProtocol())) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(TlsSocketFactory.create(request.getTimeout()));
        }
        try {
            // applyMethod may open the connection to write a body; on IOException the connection
            // is dropped before the rethrow.
            applyMethod(connection, request);
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    /**
     * Holds one request's URL, method, headers, listener and timeout, and after execution the last
     * redirect Location. Defaults are method 0 (GET), a 5000 ms timeout, redirects allowed, and a
     * User-Agent header from SdkConfig.
     */
    public static class Request2 {
        private String url;
        private int method;
        private HttpListener listener;
        private HashMap<String, String> headers;
        private HashMap<String, String> params;
        private boolean redirectDisabled;
        private String redirectLocation;
        private int timeoutMs;

        Request2() {
            this.method = 0;
            this.headers = new HashMap();
            this.params = new HashMap();
            this.redirectDisabled = false;
            this.timeoutMs = 5000;
            headers.put("User-Agent", SdkConfig.getUserAgent());
        }

        public void addHeaders(Map<String, String> headers) {
            if (headers != null && !headers.isEmpty()) {
                // Later entries overwrite existing keys, so a caller-supplied User-Agent replaces
                // the default.
                this.headers.putAll(headers);
            }
        }

        public void setListener(HttpListener listener) {
            this.listener = listener;
        }


        public void setUrl(String url) {
            this.url = url;
        }


        public int getTimeout() {
            return timeoutMs;
        }

        /**
         * The default body is params form-encoded as UTF-8, or null when there are none;
         * requestPostBody overrides this method.
         */
        public byte[] getBody() {
            if (params != null && params.size() > 0) {
                return encodeForm(params, "UTF-8");
            }
            return null;
        }

        /**
         * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
         */
        private byte[] encodeForm(Map<String, String> params, String paramsEncoding) {
            // Encodes each key and value with URLEncoder and joins them with "=" and "&", keeping
            // a trailing "&", e.g. {q="a b"} gives "q=a+b&".
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
                return encodedParams.toString().getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("ENCODING_ERROR_TAG:" + paramsEncoding, uee);
            }
        }


        public void setMethod(int method) {
            this.method = method;
        }
    }

    /**
     * Wraps the platform SSLCertificateSocketFactory, built with the given handshake timeout and
     * no session cache. Every socket it creates gets all the protocols it reports as supported
     * enabled, instead of its default set; cipher suite queries pass straight to the delegate.
     */
    public static class TlsSocketFactory extends SSLSocketFactory
    {
        private SSLSocketFactory delegate;

        private TlsSocketFactory() {
        }

        public static TlsSocketFactory create(int timeout) {
            TlsSocketFactory factory = new TlsSocketFactory();
            factory.delegate = SSLCertificateSocketFactory.getDefault(timeout, null);
            return factory;
        }

        @Override
        public Socket createSocket() throws IOException {
            Socket socket = delegate.createSocket();
            enableTlsProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            Socket socket = delegate.createSocket(host, port);
            enableTlsProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
            Socket socket = delegate.createSocket(host, port, localAddress, localPort);
            enableTlsProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            Socket socket = delegate.createSocket(host, port);
            enableTlsProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
            Socket socket = delegate.createSocket(host, port, localAddress, localPort);
            enableTlsProtocols(socket);
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            Socket socket = delegate.createSocket(s, host, port, autoClose);
            enableTlsProtocols(socket);
            return socket;
        }

        private void enableTlsProtocols(Socket socket) {
            // Sockets that are not SSLSocket instances are returned unchanged.
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                String[] protocols = sslSocket.getSupportedProtocols();
                sslSocket.setEnabledProtocols(protocols);
            }
        }
    }

    public interface Method {
    }

    /**
     * Interface for implementing a response listener.
     */
    public interface HttpListener {

        /**
         * in is closed right after this returns; charset falls back to "UTF-8", and length is -1
         * when the server sent no Content-Length.
         */
        void onResponse(int code, HashMap<String, String> headers,
                        InputStream in, String charset, int length);

        /**
         * code is -1 when no HTTP status was received.
         */
        void onError(int code, AdError error);
    }


    public interface FileListener {
    }
}
