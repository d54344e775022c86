package com.drarivik.browser.cmb_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Answers one request with the given status line and body. */
    private static int serveOnce(final String status, final String body) throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = server.accept();
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[4096];
                    in.read(buffer);
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length()
                            + "\r\nConnection: close\r\n\r\n" + body).getBytes("UTF-8"));
                    out.flush();
                    socket.close();
                    server.close();
                } catch (Exception ignore) {
                }
            }
        }).start();
        return server.getLocalPort();
    }

    private static class Recorder implements DownloadFile.Observer {
        boolean started;
        long progress;
        int errCode = -1;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public boolean onProgress(long progress) {
            this.progress = progress;
            return true;
        }

        @Override
        public void onComplete(boolean result, int errCode, String errMsg) {
            this.errCode = errCode;
        }
    }

    @Test
    public void bodyIsSavedToThePath() throws Exception {
        int port = serveOnce("200 OK", "update-data");
        File target = new File(tmp.getRoot(), "u.temp");
        Recorder recorder = new Recorder();
        assertTrue(DownloadFile.download("http://localhost:" + port + "/f", target.getPath(), recorder));
        assertEquals("update-data", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        assertTrue(recorder.started);
        assertEquals(11, recorder.progress);
        assertEquals(DownloadFile.ERROR_NONE, recorder.errCode);
    }

    @Test
    public void httpErrorFailsAndLeavesNoFile() throws Exception {
        int port = serveOnce("404 Not Found", "gone");
        File target = new File(tmp.getRoot(), "u.temp");
        Recorder recorder = new Recorder();
        assertFalse(DownloadFile.download("http://localhost:" + port + "/f", target.getPath(), recorder));
        assertFalse(target.exists());
        assertEquals(DownloadFile.ERROR_HTTP, recorder.errCode);
    }
}
