package com.drarivik.browser.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cmcm.push.gcm.GCMIntentService;
import com.cmcm.push.gcm.sdk.GcmSdkHelper;
import com.drarivik.browser.screen.BrowserActivity;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {
    private static final String MESSAGE = "{\"type\":\"%s\",\"count_limit\":\"1\",\"gcm_push_version\":\"1001\","
            + "\"pushid\":\"7\",\"title\":\"Pushed title\",\"content\":\"Pushed text\","
            + "\"news_url\":\"http://localhost:8080/news\",\"display_in_notification_bar\":\"true\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Broadcasts what the services framework sends, then runs the service the receiver started. */
    private void deliver(Intent intent) throws InterruptedException {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(getMainLooper()).idle();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("GCMServiceThread".equals(thread.getName())) {
                thread.join();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private void deliverMessage(String type) throws InterruptedException {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", String.format(MESSAGE, type)));
    }

    @Test
    public void notificationMessageIsShownAndItsTapOpensTheUrl() throws Exception {
        PushInitializer.init(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        deliverMessage("banner");
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertEquals(false, "com.drarivik.browser.ACTION_NOTIFY_NOTIFICATION".equals(sent.getAction()));
        }

        deliverMessage("notification");
        for (int i = 0; i < 250 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Pushed title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pushed text", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://localhost:8080/news", opened.getDataString());
    }

    @Test
    public void aMessageWithoutTextIsShownUnderTheDefaultTitle() throws Exception {
        PushInitializer.init(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("msg", String.format(MESSAGE, "notification").replace(",\"content\":\"Pushed text\"", "")));
        for (int i = 0; i < 250 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals(app.getString(R.string.bd), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pushed title", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void registrationGoesToTheServicesFrameworkAndItsAnswerIsKept() throws Exception {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);

        PushInitializer.init(app);
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("com.google.android.gsf", register.getPackage());

        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        assertEquals("reg-1", GcmSdkHelper.getRegistrationId(app));
    }
}
