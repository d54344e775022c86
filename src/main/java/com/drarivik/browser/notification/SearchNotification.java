/*
 * Posts and removes a persistent search notification whose custom layout carries a QR code button.
 * show() creates the channel, builds two PendingIntents that open BrowserActivity, and posts the
 * notification under id 1001; cancel() removes that id. One PendingIntent is for tapping the
 * notification body and the other is bound to the button. The button is shown only when the QR
 * code extension is installed.
 */
package com.drarivik.browser.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.report.QrCodeReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.DeviceUtils;
import com.telbenex.cc.R;

import org.chromium.base.ApiCompatibilityUtils;

public class SearchNotification {
    public static void show() {
        Context context = KApplication.getInstance().getApplicationContext();
        // The builder below posts to this same "Search" channel id, so the channel must exist
        // before notify. On newer Android releases a notification on a missing channel is not
        // shown.
        ApiCompatibilityUtils.ensureNotificationChannelCreated("Search");
        NotificationManager notMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification(context);
        // Id 1001 must match cancel(). Posting again with the same id replaces the shown
        // notification rather than adding a second one.
        notMgr.notify(1001, notification);
    }

    public static void cancel(){
        Context context = KApplication.getInstance().getApplicationContext();
        NotificationManager notMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notMgr.cancel(1001);
    }
    private static Notification buildNotification(Context context) {
        Intent intentQRCode = new Intent(context, BrowserActivity.class);
        intentQRCode.putExtra("START_INTENT_TYPE", 15);
        intentQRCode.setAction("com.drarivik.browser.ACTION_QRCODE_ON_NOTIFICATION_BAR");
        // show() passes the application context, which is never an Activity, so NEW_TASK is always
        // added here. Starting an activity from a non-activity context requires that flag.
        if (!(context instanceof Activity)) {
            intentQRCode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Request codes 1002 and 1001 keep the QR and click PendingIntents distinct, so creating
        // one does not cancel or replace the other.
        PendingIntent contentIntentQRCode = createPendingIntent(context,
                1002,
                intentQRCode,
                PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews searchRemoteViews = buildRemoteViews(context, contentIntentQRCode);

        Intent intentClick = new Intent(context, BrowserActivity.class);
        intentClick.setAction("com.drarivik.browser.ACTION_SEARCH_ON_NOTIFICATION_BAR");
        if (!(context instanceof Activity)) {
            intentClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        PendingIntent contentIntentClick = createPendingIntent(context,
                1001,
                intentClick,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "Search");
        // setOngoing stops the user from swiping the notification away, so only cancel() removes
        // it. setContent supplies the custom layout built above.
        builder.setSmallIcon(R.drawable.py)
                .setTicker(context.getString(R.string.sx))
                .setContentIntent(contentIntentClick)
                .setContent(searchRemoteViews)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true);
        return builder.build();
    }


    /**
     * Looks up the PendingIntent, cancels it, and requests it again, so an earlier instance held
     * by a posted notification stops working and a fresh one is returned. A failed cancel is only
     * logged, and the second getActivity still runs.
     */
    private static PendingIntent createPendingIntent(Context context, int requestCode, Intent intent, int flags){
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        try {
            pendingIntent.cancel();
        } catch (Exception e) {
            BrowserLog.warn("notification_search", "fail to cancel PendingIntent:" + requestCode);
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    private static RemoteViews buildRemoteViews(Context context, PendingIntent pendingIntentClick) {
        final int layout = DeviceUtils.isXiaomi() ? R.layout.g6 : R.layout.ef;
        RemoteViews searchRemoteViews = new RemoteViews(context.getPackageName(),
                layout);
        // Visibility is decided on each build, and a QrCodeReport is sent on every build where the
        // extension is present.
        if(ExtManager.getInstance().isExtendAppInstalled("cmbrowser.ext.qrcode")) {
            searchRemoteViews.setViewVisibility(R.id.pb, View.VISIBLE);
            (new QrCodeReport(1, 2, 0, 0, "")).report();
        }else {
            searchRemoteViews.setViewVisibility(R.id.pb, View.GONE);
        }

        // The click intent is attached even when the button is hidden.
        searchRemoteViews.setOnClickPendingIntent(R.id.pb, pendingIntentClick);
        return searchRemoteViews;
    }
}
