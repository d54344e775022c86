package com.drarivik.download_refactor;

import android.os.Build;

public class DownloadConstants {
    /** Sent when a download carries no User-Agent of its own. */
    public static final String DEFAULT_USER_AGENT = "AndroidDownloadManager/" + Build.VERSION.RELEASE
            + " (Linux; U; Android " + Build.VERSION.RELEASE + ")";
}
