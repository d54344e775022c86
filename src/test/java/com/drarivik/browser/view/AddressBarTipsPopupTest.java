package com.drarivik.browser.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.drarivik.browser.view.impl.AddressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class AddressBarTipsPopupTest {

    @Test
    public void theDownloadTipShowsAgainAfterItsTimerClosedIt() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/a"));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        AddressBar bar = activity.getController().getAddressBar();
        AddressBarTipsPopup tip = new AddressBarTipsPopup(bar);

        // as the address bar's download button opens it (mode 2), closed by its 6 s timer
        tip.show(bar, 2, null);
        assertTrue(tip.isShowing());
        tip.dismissDelayed(6000);
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        assertFalse(tip.isShowing());

        tip.show(bar, 2, null);
        assertTrue(tip.isShowing());
    }
}
