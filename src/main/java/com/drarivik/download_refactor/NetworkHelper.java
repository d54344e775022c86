/*
 * Wraps a Context to look up the active network through the connectivity service, and reports the
 * current wall-clock time. Both byte counters always return zero.
 */
package com.drarivik.download_refactor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkHelper {

    private Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public Long getQueuedBytes() {
        return 0L;
    }

    public Long getDownloadedBytes() {
        return 0L;
    }

    /**
     * Returns null both when the connectivity service is missing and when no network is active, so
     * the result alone cannot tell the two apart. Only the first case logs a warning.
     */
    public NetworkInfo getNetworkInfo() {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.w("downloads", "couldn't get connectivity manager");
            return null;
        }

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null) {
            Log.v("downloads", "network is not available");
        }
        return info;
    }
}
