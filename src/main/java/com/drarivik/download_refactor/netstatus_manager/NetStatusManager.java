package com.drarivik.download_refactor.netstatus_manager;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The download addresses the user let run over mobile data in this session.
 */
public class NetStatusManager {

    private static NetStatusManager instance;

    private final Set<String> allowedUrls = new HashSet<String>();

    public static synchronized NetStatusManager getInstance() {
        if (instance == null) {
            instance = new NetStatusManager();
        }
        return instance;
    }

    public synchronized void addUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            allowedUrls.add(url);
        }
    }

    public synchronized boolean isAllowed(String url) {
        return url != null && allowedUrls.contains(url);
    }
}
