package com.drarivik.browser.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.telbenex.cc.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class ShareDialogTest {

    private ServerSocket server;

    @After
    public void tearDown() throws Exception {
        ShareHelper.setStyle(0);
        if (server != null) {
            server.close();
        }
    }

    /** Answers the page's frame check with an empty page. */
    private String servePage() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket s = server.accept();
                        s.getInputStream().read(new byte[4096]);
                        OutputStream out = s.getOutputStream();
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                        s.close();
                    }
                } catch (Exception e) {
                    // server closed
                }
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/page";
    }

    @Test
    public void menuShareHandsThePageToTheChosenApp() throws Exception {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Send");
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        apps.addIntentFilterForActivity(notes, filter);
        String url = servePage();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        ShadowLooper.idleMainLooper();

        activity.getController().getToolBar().findViewById(R.id.a08).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(11).performClick();
        // the frame check asks the page on a worker thread, then shares on the main one
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ShareDialog); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.tf);
        assertEquals(1, grid.getCount());
        TextView label = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.z8);
        assertEquals("Notes", label.getText().toString());

        grid.performItemClick(null, 0, 0);
        Intent sent = null;
        // the app is started on a thread of its own
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(100);
            sent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(notes, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(url));
    }

    @Test
    public void sharedataEntriesFillTheFieldsTheDialogReads() throws Exception {
        JSONObject data = new JSONObject("{\"data\":[{\"icon\":\"\",\"text\":\"Notes\","
                + "\"pkg_name\":\"com.example.notes\",\"text_color\":-16777216,\"order\":2,"
                + "\"share_pattern_url\":\"http://notes.example/?t=\",\"hightlight\":false}]}");
        ShareItem item = ShareItemLoader.parseShareItems(RuntimeEnvironment.getApplication(), data).get(0);
        assertEquals("Notes", item.summary);
        assertEquals("com.example.notes", item.title);
        assertEquals("http://notes.example/?t=", item.extra);
        assertEquals(2, item.duration);
    }
}
