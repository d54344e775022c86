/*
 * Receives three broadcast actions: a deleted notification reports stat type 3, a click routed
 * back here reports type 2, and a notify request may post a notification. Posting needs both the
 * "news_notification_push_on" preference (default true) and a "display_in_notification_bar" extra
 * of "true". With a big-picture URL the image is downloaded and shown in big-picture style,
 * falling back to the small-picture path when the download yields null. The small path uses the
 * downloaded image, scaled to the size of drawable f, as its large icon, or f itself if there is
 * no image. Both paths attach a content intent and a delete intent chosen by "message_type", and
 * post under pushid.
 */
package com.drarivik.browser.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.DownloadImageTask;
import com.telbenex.cc.R;

import org.chromium.base.ApiCompatibilityUtils;

public class PushNotificationMgrReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive; the download callbacks and report threads read it later.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        if (intent.getAction() == "com.drarivik.browser.ACTION_DELETE_NOTIFICATION") {
            reportNotificationDeleted(intent);
        } else if (intent.getAction() == "com.drarivik.browser.ACTION_NOTIFY_NOTIFICATION") {
            SharedPreferences preferences = context.getSharedPreferences("setting_pref",
                    Context.MODE_MULTI_PROCESS);
            boolean newsPushNotification = preferences.getBoolean("news_notification_push_on", true);

            // Boolean.parseBoolean is true only for "true", ignoring case, so a missing extra
            // means no notification.
            if (newsPushNotification && Boolean.parseBoolean(intent.getStringExtra("display_in_notification_bar"))) {
                String bigPicURL = intent.getStringExtra("big_pic_url");
                if (!TextUtils.isEmpty(bigPicURL)) {
                    showBigPictureNotification(intent);
                } else {
                    showSmallPictureNotification(intent);
                }
            }
        } else if (intent.getAction() == "com.drarivik.intent.action.push.OPEN_NEWS_NOTIFICATION") {
            reportNotificationClicked(intent);
        }
    }

    /**
     * Scales each axis separately to drawable f's intrinsic size, so the aspect ratio can change:
     * a 200x100 bitmap to 96x96 uses factors 0.48 and 0.96.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.f);
        int newWidth = drawable.getIntrinsicWidth();
        int newHeight = drawable.getIntrinsicHeight();
        BrowserLog.info("MsgNewsHandler", "newWidth=" + newWidth + "newHeight=" + newHeight);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BrowserLog.info("MsgNewsHandler", "width=" + width + "height=" + height);

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        BrowserLog.info("MsgNewsHandler", "scaleWidth=" + scaleWidth + "scaleHeight="
                + scaleHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * A missing "message_type" counts as 0: type 0 opens BrowserActivity on "news_url", type 1
     * comes back here as the open action so the click is reported, type 2 opens BrowserActivity
     * with the YouTube action, and any other value returns null, leaving the notification without
     * a content intent.
     */
    protected PendingIntent createContentIntent(Intent intent) {
        PendingIntent contentIntent = null;
        Intent expandIntent = new Intent();
        expandIntent.putExtra("pushid", intent.getStringExtra("pushid"));
        expandIntent.putExtra("regid", intent.getStringExtra("regid"));

        switch (intent.getIntExtra("message_type", 0)) {
            case 0:
                expandIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                expandIntent.setClass(context, BrowserActivity.class);
                expandIntent.setAction(Intent.ACTION_VIEW);
                expandIntent.setData(Uri.parse(intent.getStringExtra("news_url")));
                expandIntent.putExtra("com.drarivik.browser.ACTION_NOTIFY_NOTIFICATION", true);
                expandIntent.putExtra("news_url",
                        intent.getStringExtra("news_url"));
                // Type 0 uses the fixed request code 1, while types 1 and 2 use a code derived
                // from pushid.
                contentIntent = PendingIntent.getActivity(context, 1, expandIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 1:
                expandIntent.setClass(context, PushNotificationMgrReceiver.class);
                expandIntent.setAction("com.drarivik.intent.action.push.OPEN_NEWS_NOTIFICATION");
                expandIntent.putExtra("news_id",
                        intent.getStringExtra("news_id"));
                expandIntent.putExtra("ctype",
                        intent.getStringExtra("ctype"));
                expandIntent.putExtra("original_url", intent.getStringExtra(
                        "original_url"));
                // String.valueOf turns a missing pushid into "null", so such pushes all share the
                // hash of that string.
                contentIntent = PendingIntent.getBroadcast(context,
                        String.valueOf(intent.getStringExtra("pushid")).hashCode(), expandIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 2:
                String youtubeVideoId = intent.getStringExtra("youtube_video_id");
                String youtubeVideoUrl = intent.getStringExtra("youtube_video_url");
                expandIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                expandIntent.setClass(context, BrowserActivity.class);
                expandIntent.setAction("com.drarivik.intent.action.OPEN_YOUTUBE_VIDEO");
                expandIntent.putExtra("youtube_video_id", youtubeVideoId);
                expandIntent.putExtra("youtube_video_url", youtubeVideoUrl);
                contentIntent = PendingIntent.getActivity(context,
                        String.valueOf(intent.getStringExtra("pushid")).hashCode(), expandIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            default:
                break;
        }

        return contentIntent;
    }

    @SuppressLint("NewApi")
    private void showBigPictureNotification(final Intent intent) {
        String bigPictureURL = intent.getStringExtra("big_pic_url");
        new DownloadImageTask(new DownloadImageTask.ImageLoadCallBack() {

            @Override
            public void onImageLoaded(Bitmap bitmap) {
                // The big and small paths post on different channels, and each makes sure its
                // channel exists before building with its id.
                ApiCompatibilityUtils.ensureNotificationChannelCreated("CM Browser");
                String pushId = intent.getStringExtra("pushid");
                final String title = intent.getStringExtra("title");
                final String content = intent.getStringExtra("content");

                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context,"CM Browser");
                if (bitmap != null) {
                    notiBuilder.setAutoCancel(true);
                    notiBuilder.setSmallIcon(R.drawable.s_);
                    notiBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.f));
                    // With empty content, the fixed string bd becomes the title and the push title
                    // moves to the text line; the style below follows the same rule.
                    if (TextUtils.isEmpty(content)) {
                        notiBuilder.setContentTitle(
                                context.getResources().getString(R.string.bd));
                        notiBuilder.setContentText(title);
                    } else {
                        notiBuilder.setContentTitle(title);
                        notiBuilder.setContentText(content);
                    }

                    notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    style.bigPicture(bitmap);
                    if (TextUtils.isEmpty(content)) {
                        style.setBigContentTitle(context.getResources().getString(R.string.bd));
                        style.setSummaryText(title);
                    } else {
                        style.setBigContentTitle(title);
                        style.setSummaryText(content);
                    }
                    notiBuilder.setStyle(style);
                    notiBuilder.setContentIntent(createContentIntent(intent));
                    notiBuilder.setDeleteIntent(createDeleteIntent(intent));
                    Notification notification = notiBuilder.build();
                    // The lights and auto-cancel flags are added to the built Notification, after
                    // the builder has finished.
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
                    // Priority is set only on API 16 and later: "top_message" of "true" gives
                    // maximum priority, and anything else gives default.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        String topMessage = intent.getStringExtra("top_message");
                        if (Boolean.parseBoolean(topMessage)) {
                            notification.priority = Notification.PRIORITY_MAX; //设置为置顶通知
                        }else{
                            notification.priority = Notification.PRIORITY_DEFAULT; //正常通知
                        }
                    }
                    NotificationManagerCompat notificationManager =
                            NotificationManagerCompat.from(context);

                    // pushid must be a decimal int, as Integer.parseInt needs one; it is also the
                    // notification id, so a later push with the same id replaces the earlier one.
                    notificationManager.notify(Integer.parseInt(pushId), notification);
                    BrowserLog.info("MsgNewsHandler", "OnImageLoaded");
                } else {
                    // A failed big-picture download falls back to the small-picture path, which
                    // starts a second download.
                    showSmallPictureNotification(intent);
                }
            }
        }).execute(bigPictureURL);
    }

    @SuppressLint("NewApi")
    private void showSmallPictureNotification(final Intent intent) {
        String smallPictureURL = intent.getStringExtra("small_pic_url");
        new DownloadImageTask(new DownloadImageTask.ImageLoadCallBack() {

            @Override
            public void onImageLoaded(Bitmap bitmap) {
                // Makes sure this path's channel exists before the builder uses it.
                ApiCompatibilityUtils.ensureNotificationChannelCreated("cmb");
                String pushId = intent.getStringExtra("pushid");
                String title = intent.getStringExtra("title");
                String content = intent.getStringExtra("content");

                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context,"cmb");
                notiBuilder.setAutoCancel(true);
                notiBuilder.setSmallIcon(R.drawable.s_);
                if (TextUtils.isEmpty(content)) {
                    notiBuilder.setContentTitle(
                            context.getResources().getString(R.string.bd));
                    notiBuilder.setContentText(title);
                } else {
                    notiBuilder.setContentTitle(title);
                    notiBuilder.setContentText(content);
                }

                notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // With no downloaded image, drawable f is used unscaled as the large icon.
                if (bitmap != null) {
                    notiBuilder.setLargeIcon(scaleBitmap(bitmap));
                } else {
                    notiBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.f));
                }

                notiBuilder.setContentIntent(createContentIntent(intent));
                notiBuilder.setDeleteIntent(createDeleteIntent(intent));
                Notification notification = notiBuilder.build();
                notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    String topMessage = intent.getStringExtra("top_message");
                    if (Boolean.parseBoolean(topMessage)) {
                        notification.priority = Notification.PRIORITY_MAX; //设置为置顶通知
                    } else{
                        notification.priority = Notification.PRIORITY_DEFAULT; //正常通知
                    }
                }
                NotificationManagerCompat notificationManager =
                        NotificationManagerCompat.from(context);
                // As in the big path, pushid must parse as an int and is used as the notification
                // id.
                notificationManager.notify(Integer.parseInt(pushId), notification);
            }
        }).execute(smallPictureURL);
    }

    private PendingIntent createDeleteIntent(Intent intent) {
        Intent deleteIntent = new Intent("com.drarivik.browser.ACTION_DELETE_NOTIFICATION");
        deleteIntent.setClass(context, PushNotificationMgrReceiver.class);
        deleteIntent.putExtra("pushid", intent.getStringExtra("pushid"));
        deleteIntent.putExtra("regid", intent.getStringExtra("regid"));
        // Carries the same per-type identifier extra as the content intent, so a dismissal can be
        // tied to its news item or video.
        switch (intent.getIntExtra("message_type", 0)) {
            case 0:
                deleteIntent.putExtra("news_url",
                        intent.getStringExtra("news_url"));
                break;
            case 1:
                deleteIntent.putExtra("news_id",
                        intent.getStringExtra("news_id"));
                break;
            case 2:
                deleteIntent.putExtra("youtube_video_url",
                        intent.getStringExtra("youtube_video_url"));
                break;
            default:
                break;
        }

        // Every delete intent has the same action and class and no data, so the request code
        // comes from pushid to keep one PendingIntent per push, and FLAG_UPDATE_CURRENT keeps the
        // latest extras for that push.
        return PendingIntent.getBroadcast(context,
                String.valueOf(intent.getStringExtra("pushid")).hashCode(), deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reports type 3 on a new thread; regid is added only when config pull is enabled.
     */
    private void reportNotificationDeleted(final Intent intent) {
        final String pushId = intent.getStringExtra("pushid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushStatReporter stat = PushStatReporter.getInstance(context);
                stat.setPushId(pushId);
                stat.setReportType(3);
                if (AppEnvironment.isConfigPullEnabled()) {
                    stat.setRegId(intent.getStringExtra("regid"));
                }
                stat.report();
            }
        }, "GCMNotiDeleted").start();
    }

    /**
     * Reports type 2 for a type-1 notification's click, on a new thread and with the same regid
     * rule as the delete report.
     */
    private void reportNotificationClicked(final Intent intent) {
        final String pushId = intent.getStringExtra("pushid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushStatReporter stat = PushStatReporter.getInstance(context);
                stat.setPushId(pushId);
                stat.setReportType(2);
                if (AppEnvironment.isConfigPullEnabled()) {
                    stat.setRegId(intent.getStringExtra("regid"));
                }
                stat.report();
            }
        }, "GCMNotiClicked").start();
    }
}
