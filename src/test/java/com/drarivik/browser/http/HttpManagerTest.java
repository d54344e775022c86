package com.drarivik.browser.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManagerTest {
    private ServerSocket server;
    private Thread serverThread;

    /** Answers every request with the given status and body, then closes the connection. */
    private void serve(final int status, final String body) throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!server.isClosed()) {
                        Socket s = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                        String line;
                        while ((line = in.readLine()) != null && line.length() > 0) {
                            // skip the request head
                        }
                        byte[] bytes = body.getBytes("UTF-8");
                        OutputStream out = s.getOutputStream();
                        out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: text/plain\r\nX-Frame-Options: DENY\r\n"
                                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                        out.write(bytes);
                        out.flush();
                        s.close();
                    }
                } catch (Exception e) {
                    // server closed
                }
            }
        });
        serverThread.start();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/page";
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    /** Records the listener calls in order. */
    private static class Recorder extends HttpMsg.ListenerAdapter {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);
        volatile HashMap<String, String> headers;
        volatile String text;
        volatile HttpException error;

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onText(int statusCode, HashMap<String, String> h, int totalSize, String responseText) {
            calls.add("text:" + statusCode);
            headers = h;
            text = responseText;
        }

        @Override
        public void onComplete() {
            calls.add("complete");
            if (error != null || text != null) {
                done.countDown();
            }
        }

        @Override
        public void onError(HttpException ex) {
            calls.add("error");
            error = ex;
            done.countDown();
        }
    }

    @Test
    public void queuedRequestDeliversTheBodyAndHeaders() throws Exception {
        serve(200, "hello page");
        Recorder r = new Recorder();
        HttpMsg msg = new HttpMsg(url());
        msg.setListener(r);

        HttpManager.getInstance().enqueue(msg);

        assertTrue(r.done.await(10, TimeUnit.SECONDS));
        assertEquals("hello page", r.text);
        assertEquals("DENY", r.headers.get("X-Frame-Options"));
        assertEquals("[start, text:200, complete]", r.calls.toString());
    }

    @Test
    public void errorStatusIsReportedAfterCompletion() throws Exception {
        serve(404, "missing");
        Recorder r = new Recorder();
        HttpMsg msg = new HttpMsg(url());
        msg.setListener(r);

        HttpManager.getInstance().enqueue(msg);

        assertTrue(r.done.await(10, TimeUnit.SECONDS));
        assertTrue(r.error instanceof HttpStatusException);
        assertEquals("[start, complete, error]", r.calls.toString());
    }
}
