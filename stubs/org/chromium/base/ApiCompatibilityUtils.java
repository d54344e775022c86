// Stand-in for Chromium's org.chromium.base.ApiCompatibilityUtils (served by no registry): calls that differ between Android versions.
package org.chromium.base;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;

import java.lang.reflect.Method;

public class ApiCompatibilityUtils {

    private ApiCompatibilityUtils() {
    }

    public static void setBackgroundForView(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    public static Notification getNotification(NotificationCompat.Builder builder) {
        return builder.build();
    }

    /** Creates the notification channel of that id (named the same) once, on Android 8.0 and later. */
    public static void ensureNotificationChannelCreated(String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Context context = applicationContext();
        if (context != null) {
            createChannel(context, channelId);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannel(Context context, String channelId) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** Older WebView builds have hidden settings; where a build lacks one, the call does nothing. */
    public static void setPageCacheCapacity(WebSettings settings, Context context) {
        // one cached page per 64 MB of memory class, at most 8
        int capacity = 1;
        android.app.ActivityManager am =
                (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            capacity = Math.max(1, Math.min(8, am.getMemoryClass() / 64));
        }
        invokeHidden(settings, "setPageCacheCapacity", new Class<?>[]{int.class}, capacity);
    }

    public static void setProperty(WebSettings settings, String key, String value) {
        invokeHidden(settings, "setProperty", new Class<?>[]{String.class, String.class}, key, value);
    }

    public static void setPluginsEnabled(WebSettings settings, boolean enabled) {
        invokeHidden(settings, "setPluginsEnabled", new Class<?>[]{boolean.class}, enabled);
    }

    private static void invokeHidden(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method method = target.getClass().getMethod(name, types);
            method.invoke(target, args);
        } catch (Exception e) {
            // this WebView build has no such setting
        }
    }

    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
