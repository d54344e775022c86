package com.drarivik.browser.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarivik.browser.KBrowserService;
import com.drarivik.download_refactor.DownloadController;
import com.telbenex.cc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClipboardWatcherTest {

    @After
    public void forgetTheService() {
        // The service and the download controller it starts are kept in static fields.
        ReflectionHelpers.setStaticField(KBrowserService.class, "instance", null);
        DownloadController.getInstance().uninit();
    }

    @Test
    public void aSecondUrlCopiedWhileThePromptShowsReplacesTheFirstInIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the service runs, the browser is not in the foreground: a copied URL is offered.
        ActivityManager.RunningAppProcessInfo service = new ActivityManager.RunningAppProcessInfo();
        service.pkgList = new String[] {app.getPackageName()};
        service.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(service));
        Robolectric.buildService(KBrowserService.class,
                new Intent("com.drarivik.intent.action.copy_to_open")).create().startCommand(0, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setPrimaryClip(ClipData.newPlainText("", "http://first.example.com/"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "http://second.example.com/"));
        // Six seconds after the first copy, within the 5 s prompt time counted from the second.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, views.size());
        TextView url = (TextView) views.get(0).findViewById(R.id.g6);
        assertEquals("http://second.example.com/", url.getText().toString());
    }
}
