/*
 * Lets the page send a raw, base64-encoded HTTP request over a plain TCP socket and get back the
 * raw base64-encoded response. sendRaw hands the work to a new thread. _sendRaw connects directly
 * or to the system HTTP proxy, writes the decoded bytes with _write, collects the reply with _read
 * and closes the socket. It then reports through _callback with a success flag, the exception text
 * on failure, or the encoded reply.
 */
package com.drarivik.browser.webui_interface;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drarivik.browser.core.glue.IKJs2JavaHandler;
import com.drarivik.browser.sync.Base64Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class HttpJavaInterface extends WebViewJsBridge implements IKJs2JavaHandler {

    public HttpJavaInterface(WebView webview) {
        super(webview);
    }

    @Override
    public String handleJs2Java(Object meg, String func) {
        // The message must hold token, host, port and request; if any is missing the call is
        // printed and dropped with no callback.
        if (func.equals("sendRaw")) {
            try {
                JSONObject jsonObj = (JSONObject) meg;
                String callId = jsonObj.getString("token");
                String host = jsonObj.getString("host");
                int port = jsonObj.getInt("port");
                String request = jsonObj.getString("request");
                sendRaw(callId, host, port, request);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 发送数据
     *
     * @param callId callback id，通过该值找到回调函数
     * @param host   ip或者域名
     * @param port   端口
     * @param req    base64之后的http请求header内容 注意，是整个header内容，包括起始行，例如：
     *               http://www.example.com:3389/path?query param#fragment HTTP/1.1\r\n
     *               User-Agent: Mozilla/5.0\r\n
     *               Host: www.example.com:3389\r\n
     *               \r\n
     *               或者是
     *               POST / HTTP/1.1\r\n
     *               User-Agent: Mozilla/5.0\r\n
     *               Host: www.example.com:3389\r\n
     *               \r\n
     *               param1=value1\r\n
     *               \r\n
     */
    @JavascriptInterface
    public void sendRaw(final String callId, final String host, final int port, final String req) {
        // Socket I/O runs off the calling bridge thread on a thread of its own per request.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                _sendRaw(callId, host, port, req);
            }
        }, "HTTPJavaInterface");
        thread.start();
    }

    private void _sendRaw(String callId, String host, int port, String req) {
        Socket socket = null;
        String result = null;
        boolean success = false;
        String msg = null;
        try {
            // When http.proxyHost and http.proxyPort are both set, the socket goes to the proxy
            // and the host and port arguments are not used; the request bytes are sent unchanged
            // either way.
            ProxyInfo info = ProxyInfo.getSystemProxy();
            if(info == null) {
                socket = new Socket(host, port);
            }
            else {
                socket = new Socket(info.host, info.port);
            }

            // req is base64 text, so its bytes are decoded back into the raw request before
            // writing.
            byte[] data = Base64Util.decode(req.getBytes());
            _write(socket, data);

            ByteArrayOutputStream response = _read(socket);

            // The reply is re-encoded so that binary bodies survive the trip through a JavaScript
            // string.
            result = Base64Util.encode(response.toByteArray());
            success = true;

        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure result stays null and success false, and msg carries the exception
            // text.
            msg = ex.toString();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Runs after the finally block, so the socket is already closed when the page is told.
        _callback("sendRaw", callId, success, msg, result);
    }

    /**
     * The flush pushes every buffered byte out before _read starts waiting; the output side is not
     * shut down, so the server must find the end of the request from the request itself.
     */
    private void _write(Socket socket, byte[] data) throws IOException {
        OutputStream os = socket.getOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(os);

        bos.write(data);
        bos.flush();
    }

    private static final int BUFFER_SIZE = 1024;
    /**
     * Milliseconds; SO_TIMEOUT applies to each blocking read, not to the whole reply.
     */
    private static final int READ_TIMEOUT = 10000;

    private ByteArrayOutputStream _read(Socket socket) throws IOException {
        // A keep-alive server leaves the connection open after its answer, so a read that waits
        // past the timeout ends the answer once some of it came.
        socket.setSoTimeout(READ_TIMEOUT);
        InputStream is = socket.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = -1;
        try {
            // Reads in 1024-byte chunks until the server closes the stream (-1) or a read times
            // out.
            while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (SocketTimeoutException ex) {
            // With nothing received the timeout is rethrown and reported as a failure; if 500
            // bytes arrived and then 10 s of silence, those 500 bytes are returned as a success.
            if (bos.size() == 0) {
                throw ex;
            }
        }

        return bos;
    }

    /**
     * getSystemProxy returns null unless both system properties are present and non-empty; a port
     * that is not a number makes Integer.valueOf throw, which is swallowed, so the socket connects
     * directly.
     */
    static class ProxyInfo {
        public String host;
        public int port;

        private ProxyInfo(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public static ProxyInfo getSystemProxy() {
            ProxyInfo ret = null;
            try {
                String proxyHost = System.getProperty("http.proxyHost");
                String proxyPort = System.getProperty("http.proxyPort");
                if(proxyHost != null &&
                        proxyPort != null &&
                        !proxyHost.isEmpty() &&
                        !proxyPort.isEmpty()) {
                    ret = new ProxyInfo(proxyHost, Integer.valueOf(proxyPort));
                }
            }catch (Exception ignore) {
            }
            return ret;
        }
    }
}
