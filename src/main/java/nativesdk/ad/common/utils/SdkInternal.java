/*
 * Static entry points for the ad SDK. They cover initialization, which starts prefetching and
 * activity-ad loading, checks and settings backed by stored preferences, opening the app wall, and
 * a shared list of app-wall listeners. initialize validates its arguments on the caller's thread
 * and then posts the actual work to the main looper. AppwallActionReceiver turns the opened and
 * closed broadcasts into calls on every listener registered through addAppwallListener.
 */
package nativesdk.ad.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nativesdk.ad.common.IAdSdkListener;
import nativesdk.ad.common.IAppwallListener;
import nativesdk.ad.common.SdkPreferences;
import nativesdk.ad.common.common.log.AdLogger;
import nativesdk.ad.common.modules.activityad.loader.ActivityAdLoader;
import nativesdk.ad.common.modules.activityad.loader.ActivityAdLoaderFactory;
import nativesdk.ad.common.modules.activityad.loader.BaseLoaderInterface;
import nativesdk.ad.common.task.AdPrefetchTask;

public class SdkInternal {
    final private static String SDK_NAME = "native_ad";

    /**
     * Static and copy-on-write, so the receiver iterates a snapshot while listeners are added or
     * removed. Adding the same listener twice makes it fire twice; remove drops one occurrence.
     */
    private static List<IAppwallListener> appwallListeners = new CopyOnWriteArrayList<>();

    public static void initialize(final Context context, final String appId, final IAdSdkListener listener) {
        Log.d(SDK_NAME, "!!! initialize version: 3.0.5.070315");
        // A null context or a null or empty appId fails at once, before any work is posted.
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("!!!Wrong parameters, init failed. Please check your APP ID and network!");
        }
        // The main looper is used because AsyncTask.execute is meant to be called from the UI
        // thread. Posting also lets initialize be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both the task and the loader get the application context rather than the
                // caller's context.
                final AdPrefetchTask adPrefetchTask = new AdPrefetchTask(context.getApplicationContext());
                adPrefetchTask.execute(new Void[0]);
                ActivityAdLoader activityAdLoader = new ActivityAdLoader(context.getApplicationContext(), appId, listener);
                activityAdLoader.start();
            }
        });
    }

    /**
     * Sets whether the sdk runs in fragment mode or activity mode.
     *
     * @param setToFragmentMode the boolean value for setting mode
     */
    public static void setFragmentMode(Context context, boolean setToFragmentMode) {
        // apply updates the in-memory preference immediately and writes it to disk asynchronously.
        SharedPreferences sp = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE);
        sp.edit().putBoolean("fragment_mode", setToFragmentMode).apply();
    }

    /**
     * Check whether Sdk Inited. Please make sure init-method be used before use other APIs.
     *
     * @return true means sdk was already inited before, false mean sdk did not init. You can use SdkInternal.initialize to do it.
     * @see {@link SdkInternal#initialize(Context, String, IAdSdkListener)}
     */
    public static boolean isInitialized(Context context) {
        long sdkInitTime = ColorResolver.getInitTime(context.getApplicationContext());
        long sdkVersion = ColorResolver.getVersionCode(context.getApplicationContext());
        // Both conditions must hold: a positive stored init time and a stored version code equal
        // to this exact constant. For example, an init time of 0, or any other stored version
        // code, returns false.
        if (sdkInitTime > 0 && sdkVersion == 305070315L) {
            AdLogger.debug("Sdk", "sdk is Inited：" + true);
            return true;
        }
        AdLogger.debug("Sdk", "sdk is Inited：" + false);
        return false;
    }

    /**
     * Opens the app wall.
     */

    public static void openAppwall(Context context) {
        // Without a stored app id, the call returns silently and opens nothing.
        if (TextUtils.isEmpty(ColorResolver.getAppId(context.getApplicationContext()))) {
            return;
        }
        // Activity mode is stored before launch, because the wall opens as a separate activity.
        SdkPreferences.setFragmentMode(context, false);
        try {
            // The class is looked up by name, so a missing class or a failed launch is caught
            // below and only printed. NEW_TASK allows starting from a non-Activity context.
            Intent intent = new Intent(context, Class.forName("nativesdk.ad.aw.activity.MarketActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void loadActivityAd(Context context) {
        BaseLoaderInterface adLoader = null;
        try {
            // The factory may return null, in which case nothing starts; any exception is printed
            // and swallowed.
            adLoader = ActivityAdLoaderFactory.create(context);
            if (adLoader != null) {
                adLoader.start();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void addAppwallListener(IAppwallListener listener) {
        appwallListeners.add(listener);
    }

    public static void removeAppwallListener(IAppwallListener listener) {
        appwallListeners.remove(listener);
    }

    public static class AppwallActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. Listener callbacks run on the thread that delivers the
            // broadcast.
            switch (intent.getAction()) {
                case "anative.action.appwall_opened":
                    for (IAppwallListener listener : appwallListeners) {
                        listener.onOpened();
                    }
                    break;
                case "anative.action.appwall_closed":
                    for (IAppwallListener listener : appwallListeners) {
                        listener.onClosed();
                    }
                    break;
            }
        }
    }
}
