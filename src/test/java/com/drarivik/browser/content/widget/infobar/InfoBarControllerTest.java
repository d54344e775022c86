package com.drarivik.browser.content.widget.infobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class InfoBarControllerTest {

    private static final String URL = "http://www.example.com/";

    @Test
    public void flaggedPageGetsThePrivacyTipUntilItsSiteIsDeclined() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        MainController controller = activity.getController();
        KTab tab = controller.getTabController().getCurrentTab();
        InfoBarController infoBars = new InfoBarController(controller, controller.getTabController());

        infoBars.onResult(null, 0, URL, 0, 1);
        infoBars.onPageUrlChanged(URL);
        ShadowLooper.idleMainLooper();
        InfoBar bar = tab.getActiveWebView().getBottomInfobarContainer().getCurrentInfoBar();
        assertNotNull(bar);
        assertEquals(InfoBar.TipType.PrivacyMode, bar.getType());
        assertEquals(1, InfoBarController.Prefs.getShowTimes());

        // declining forbids the site: it is not offered again
        tab.getActiveWebView().getBottomInfobarContainer().findViewById(R.id.ex).performClick();
        infoBars.onPageUrlChanged(URL);
        assertEquals(1, InfoBarController.Prefs.getShowTimes());
    }

    @Test
    public void theNightModeTipClosesItselfAfterFiveSeconds() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(URL))).setup().get();
        ShadowLooper.idleMainLooper();
        MainController controller = activity.getController();
        InfoBarContainer bars = controller.getTabController().getCurrentTab().getActiveWebView()
                .getBottomInfobarContainer();
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        boolean night = SettingsModel.getInstance().isNightMode();
        TimeZone zone = TimeZone.getDefault();
        // the tip is offered from 22 to 4 o'clock: take a zone where it is 1 o'clock now
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (25 - hour) % 24));
        try {
            SettingsModel.getInstance().setNightMode(false);
            new InfoBarController(controller, controller.getTabController()).showNightModePrompt(activity, null);
            ShadowLooper.idleMainLooper();
            assertEquals(InfoBar.TipType.NightMode, bars.getCurrentInfoBar().getType());
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertNull(bars.getCurrentInfoBar());
        } finally {
            TimeZone.setDefault(zone);
            SettingsModel.getInstance().setNightMode(night);
        }
    }
}
