// Stand-in for the native ad SDK's preload manager (served by no registry): there is no ad server,
// so there is nothing to preload, cache or report.
package nativesdk.ad.common.service;

import android.content.Context;

public final class AdPreloadManager {
    private static AdPreloadManager instance;

    private AdPreloadManager() {
    }

    public static synchronized AdPreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreloadManager();
        }
        return instance;
    }

    public void setupAlarm() {
        // no ad server: no preload to schedule
    }

    public void refreshCache() {
        // no ad server: no ads to cache
    }

    public void reportNotice() {
        // no ad server: nothing to report
    }

    public void reportGp() {
        // no ad server: nothing to report
    }
}
