package ks.cm.antivirus.privatebrowsing.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.drarivik.browser.http.NetworkStateObserver;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.BrowserActivityTest;
import com.telbenex.cc.R;

import ks.cm.antivirus.privatebrowsing.password.PasswordDatabase;
import ks.cm.antivirus.privatebrowsing.password.UsernamePasswordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.security.Security;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class})
public class LoginJsTest {

    private static final String SITE = "https://mail.example.com";
    private static final String SHOP = "https://shop.example.com";
    private static final String BANK = "https://bank.example.com";

    @Test
    public void aSubmittedLoginIsKeptEncryptedAndFilledIntoTheSitesNextLoginForm() throws Exception {
        Security.addProvider(new DeviceKeyStore());
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/login"))).setup().get();
        ShadowLooper.idleMainLooper();
        // Saved without asking, as the "always save" setting does.
        SettingsModel.getInstance().setSavePasswordIndex(1);
        WebView webView = activity.getController().getTabController().getCurrentTab().getWebView().getWebView();
        ShadowWebView shadow = Shadow.extract(webView);
        LoginJs loginJs = (LoginJs) shadow.getJavascriptInterface("LoginJs");

        loginJs.reportLoginSubmit(SITE, "ann", "s3cret");
        String[] saved = null;
        for (int i = 0; i < 250 && saved == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            saved = UsernamePasswordManager.getInstance().getCredentials(SITE);
        }
        assertArrayEquals(new String[] {"ann", "s3cret"}, saved);
        assertFalse("s3cret".equals(PasswordDatabase.getInstance(activity).getCredentials(SITE)[1]));

        loginJs.reportLoginForm(SITE);
        for (int i = 0; i < 250 && !shadow.getLastLoadedUrl().contains("s3cret"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadow.getLastLoadedUrl().contains("passwordInput.value = \"s3cret\""));
    }

    @Test
    public void inAskModeALoginIsSavedOnlyOnceTheUserConfirmsTheOffer() throws Exception {
        Security.addProvider(new DeviceKeyStore());
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(SHOP + "/login"))).setup().get();
        ShadowLooper.idleMainLooper();
        SettingsModel.getInstance().setSavePasswordIndex(0);
        WebView webView = activity.getController().getTabController().getCurrentTab().getWebView().getWebView();
        LoginJs loginJs = (LoginJs) ((ShadowWebView) Shadow.extract(webView)).getJavascriptInterface("LoginJs");

        loginJs.reportLoginSubmit(SHOP, "bob", "pa55");
        View save = null;
        for (int i = 0; i < 250 && save == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            save = activity.getWindow().getDecorView().findViewById(R.id.f0);
        }
        assertNull(UsernamePasswordManager.getInstance().getCredentials(SHOP));

        save.performClick();
        String[] saved = null;
        for (int i = 0; i < 250 && saved == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            saved = UsernamePasswordManager.getInstance().getCredentials(SHOP);
        }
        assertArrayEquals(new String[] {"bob", "pa55"}, saved);
    }

    @Test
    public void aLoginSavedAfterTheBrowserClosedIsStillConfirmed() throws Exception {
        Security.addProvider(new DeviceKeyStore());
        // One network receiver a process, registered on the application: this test's gets its own.
        ReflectionHelpers.setStaticField(NetworkStateObserver.class, "receiver", null);
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(BANK + "/login"))).setup();
        ShadowLooper.idleMainLooper();
        SettingsModel.getInstance().setSavePasswordIndex(0);
        UsernamePasswordManager manager = UsernamePasswordManager.getInstance();
        browser.pause().stop().destroy();
        assertNull(BrowserActivity.getInstance());

        assertTrue(manager.savePassword(BANK, "cy", manager.encrypt("pa55")));
        ShadowLooper.idleMainLooper();
        assertEquals(browser.get().getString(R.string.sh), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lookupsMadeWhileTheDatabaseOpensAllGetAnAnswer() throws Exception {
        Security.addProvider(new DeviceKeyStore());
        UsernamePasswordManager manager = UsernamePasswordManager.getInstance();
        ReflectionHelpers.setStaticField(PasswordDatabase.class, "instance", null);
        // the database thread is busy, so the open posted by the first lookup waits its turn
        CountDownLatch busy = new CountDownLatch(1);
        ThreadManager.post(1, () -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        Thread[] lookups = {new Thread(() -> manager.getCredentials(SITE)), new Thread(() -> manager.getCredentials(SITE))};
        for (Thread lookup : lookups) {
            lookup.setDaemon(true);
            lookup.start();
        }
        for (Thread lookup : lookups) {
            while (lookup.isAlive() && lookup.getState() != Thread.State.WAITING) {
                Thread.sleep(10);
            }
        }
        busy.countDown();
        for (Thread lookup : lookups) {
            lookup.join(5000);
            assertFalse(lookup.isAlive());
        }
    }
}
