package com.drarivik.browser.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;

import java.util.Calendar;

public class UIUtil {
    private static Handler sHandler;

    /** A handler on the main thread. */
    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Where the privacy policy (GDPR) applies, the home page's ad switch starts off. */
    public static boolean isAdSwitchDefaultOff() {
        return BrowserPrefs.getInstance(KApplication.getInstance()).isPolicyGdprRequired();
    }
}
