package com.drarivik.download_refactor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.telbenex.cc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserActivityTest.ShadowIconDatabase.class)
public class DownloadJobTest {

    @After
    public void forgetTheService() {
        // The service and the controller it ran are kept in static fields, which would outlive
        // this test.
        ReflectionHelpers.setStaticField(KBrowserService.class, "instance", null);
        DownloadController.getInstance().uninit();
    }

    /** Answers each request on server with status and body, until the server is closed. */
    private static void serve(final ServerSocket server, final String status, final byte[] body) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        }
                        OutputStream out = s.getOutputStream();
                        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                                + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                        out.write(body);
                        out.flush();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** The download of url once it has ended, or null after timeoutMs. */
    private static DownloadInfo waitForEnd(String url, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (DownloadInfo info : DownloadController.getInstance().getDownloadInfos()) {
                if (url.equals(info.name) && (info.state == 8 || info.state == 16)) {
                    return info;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void aDownloadTheWebViewStartsIsConfirmedAndEndsAsTheServedFileOnDisk() throws Exception {
        byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        serve(server, "200 OK", body);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download service runs the downloads, as in the app's service process.
        Robolectric.buildService(KBrowserService.class).create();
        File dir = new File(DownloadPathProvider.getDownloadPath(null));
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);

        // A fresh start: no session saved by an earlier run is restored in place of the page.
        AppEnvironment.setSavedHistoryIndex(0);
        String page = "http://127.0.0.1:" + server.getLocalPort() + "/page.html";
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();
        ShadowLooper.idleMainLooper();
        WebView web = activity.getController().getTabController().getCurrentTab().getWebView().getWebView();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/data.bin";
        shadowOf(web).getDownloadListener().onDownloadStart(url, "Test agent",
                "attachment; filename=\"data.bin\"", "application/octet-stream", body.length);
        ShadowLooper.idleMainLooper();
        // The user confirms the download in the dialog that names the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.vt).performClick();

        DownloadInfo info = waitForEnd(url, 10000);
        server.close();
        assertNotNull(info);
        assertEquals(8, info.state);
        File file = new File(dir, "data.bin");
        assertEquals(file.getPath(), info.filePath);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertFalse(new File(dir, "data.bin.cmdownload").exists());
        // The shade shows the finished download under its id.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager shade = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(shade).getNotification(4096 + (int) info.downloadId));
    }

    @Test
    public void aFileTheServerDoesNotHaveEndsAsFailedWithTheServersCode() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        serve(server, "404 Not Found", new byte[0]);
        Robolectric.buildService(KBrowserService.class).create();
        File dir = new File(DownloadPathProvider.getDownloadPath(null));
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);

        String url = "http://127.0.0.1:" + server.getLocalPort() + "/gone.bin";
        Request request = new Request(Uri.parse(url));
        request.setDestinationDirectory(dir.getPath(), "gone.bin");
        DownloadController.getInstance().startDownload(request, null);

        DownloadInfo info = waitForEnd(url, 10000);
        server.close();
        assertNotNull(info);
        assertEquals(16, info.state);
        assertEquals(1003, info.errorCode);
        // Nothing of the error page is written as the file.
        assertEquals(0, new File(dir, "gone.bin").length());
    }

    @Test
    public void aFileLargerThanTheRoomLeftEndsAsAFileError() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        serve(server, "200 OK", new byte[20000]);
        Robolectric.buildService(KBrowserService.class).create();
        File dir = new File(DownloadPathProvider.getDownloadPath(null));
        // Two blocks free: less than the 20000 bytes the server announces.
        ShadowStatFs.registerStats(dir, 1000, 2, 2);

        String url = "http://127.0.0.1:" + server.getLocalPort() + "/big.bin";
        Request request = new Request(Uri.parse(url));
        request.setDestinationDirectory(dir.getPath(), "big.bin");
        DownloadController.getInstance().startDownload(request, null);

        DownloadInfo info = waitForEnd(url, 10000);
        server.close();
        assertNotNull(info);
        assertEquals(16, info.state);
        // 1001, a file error, is restarted from the shade; other failures are resumed.
        assertEquals(1001, info.errorCode);
    }

    @Test
    public void aUrlWhoseEarlierDownloadFailedWithoutAFileMayBeDownloadedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DownloadController.getInstance().init(app);
        DownloadInfo failed = new DownloadInfo();
        failed.name = "http://127.0.0.1:1/none.bin";
        failed.url = "none.bin";
        failed.state = 16;
        ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
        list.add(failed);
        DownloadController.getInstance().onListLoaded(list);
        DownloadManagerCheck check = new DownloadManagerCheck(app, null, failed.name, null, null, 0, null);
        assertTrue(check.checkExistingFile(app, 0));
        // The stale entry is dropped.
        for (int i = 0; i < 200 && DownloadController.getInstance().isDownloadValid(0); i++) {
            Thread.sleep(50);
        }
        assertFalse(DownloadController.getInstance().isDownloadValid(0));
    }

    @Test
    public void aFolderGoneBeforeTheDownloadStartsEndsAsAFileError() throws Exception {
        Robolectric.buildService(KBrowserService.class).create();
        File dir = new File(DownloadPathProvider.getDownloadPath(null), "gone");
        Request request = new Request(Uri.parse("http://127.0.0.1:1/lost.bin"));
        request.setDestinationDirectory(dir.getPath(), "lost.bin");
        dir.delete();
        DownloadController.getInstance().startDownload(request, null);

        DownloadInfo info = waitForEnd("http://127.0.0.1:1/lost.bin", 10000);
        assertNotNull(info);
        assertEquals(1001, info.errorCode);
    }

    @Test
    public void openingAFinishedPackageFromTheShadeGivesTheInstallerAUriItMayRead() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        serve(server, "200 OK", new byte[100]);
        Robolectric.buildService(KBrowserService.class).create();
        File dir = new File(DownloadPathProvider.getDownloadPath(null));
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/app.apk";
        Request request = new Request(Uri.parse(url));
        request.setDestinationDirectory(dir.getPath(), "app.apk");
        DownloadController.getInstance().startDownload(request, null);
        DownloadInfo info = waitForEnd(url, 10000);
        server.close();

        // The open that the finished download's notification broadcasts when tapped.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cmb.com.drarivik.intent.action.download_nofity_onopen")
                .putExtra("download_notification_status_key_id", (int) info.downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("content", installer.getData().getScheme());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
