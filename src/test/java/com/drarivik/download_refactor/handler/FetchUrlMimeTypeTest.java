package com.drarivik.download_refactor.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FetchUrlMimeTypeTest {

    /** Serves one request with the given response and records its request lines. */
    private static Thread serve(final ServerSocket server, final String response, final StringBuilder request) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        request.append(line).append('\n');
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(response.getBytes("ISO-8859-1"));
                    out.flush();
                } catch (Exception e) {
                    request.append("server error ").append(e);
                }
            }
        });
        t.start();
        return t;
    }

    private static String[] fetch(int port, String path) throws Exception {
        final AtomicReference<String[]> result = new AtomicReference<String[]>();
        FetchUrlMimeType.fetch("http://127.0.0.1:" + port + path, "sid=1", "", "", new FetchUrlMimeType.Callback() {
            @Override
            public void cb(String url, String mimeType, String contentDisposition, long contentLength) {
                result.set(new String[]{url, mimeType, contentDisposition, String.valueOf(contentLength)});
            }
        });
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void headAnswerGivesTypeDispositionAndLength() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        StringBuilder request = new StringBuilder();
        serve(server, "HTTP/1.1 200 OK\r\nContent-Type: video/mp4; charset=binary\r\n"
                + "Content-Disposition: attachment; filename=\"clip.mp4\"\r\nContent-Length: 123456\r\n"
                + "Connection: close\r\n\r\n", request);

        String[] got = fetch(server.getLocalPort(), "/clip");
        server.close();

        assertTrue(request.toString(), request.toString().startsWith("HEAD /clip "));
        assertTrue(request.toString().contains("Cookie: sid=1"));
        assertEquals("video/mp4", got[1]);
        assertEquals("attachment; filename=\"clip.mp4\"", got[2]);
        assertEquals("123456", got[3]);
    }

    @Test
    public void anErrorAnswerGivesNoCallback() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = serve(server, "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n",
                new StringBuilder());
        String[] got = fetch(server.getLocalPort(), "/gone");
        t.join(2000);
        server.close();
        assertNull(got);
    }
}
