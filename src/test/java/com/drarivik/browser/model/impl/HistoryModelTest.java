package com.drarivik.browser.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;

import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.model.IHistory.HistoryItem;
import com.drarivik.browser.scheduling.ThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Runs with the manifest's KApplication: the hosts database of the most visited sites needs it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryModelTest {

    private static List<HistoryItem> load(HistoryModel history) throws InterruptedException {
        final AtomicReference<List<HistoryItem>> loaded = new AtomicReference<List<HistoryItem>>();
        final CountDownLatch done = new CountDownLatch(1);
        history.loadHistory("limit", new HistoryModel.HistoryListener() {
            @Override
            public void onLoaded(Object param, List<HistoryItem> list) {
                loaded.set(list);
                done.countDown();
            }
        }, false);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return loaded.get();
    }

    /** The hosts as the home page's most visited sites read them, once the data thread is idle. */
    private static List<String> hosts() throws InterruptedException {
        final List<String> hosts = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
            @Override
            public void run() {
                for (HostEntity host : HostRepository.INSTANCE.getHosts()) {
                    hosts.add(host.host);
                }
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return hosts;
    }

    @Test
    public void pageVisitsAreListedWithTheirSourceAndHostsUntilCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(BrowserProvider.class, BookmarksContract.AUTHORITY);
        ContentResolver cr = app.getContentResolver();
        HistoryModel history = new HistoryModel(app);

        // as the web view client records them: a typed address, and a page opened from a scanned code
        BookmarksContract.updateVisitedHistory(cr, "typed.example.com", "", false);
        BookmarksContract.updateVisitedHistory(cr, "http://scan.example.org/a", "ext_qrcode", true);

        Map<String, String> sources = new HashMap<String, String>();
        for (HistoryItem item : load(history)) {
            sources.put(item.url, item.source);
        }
        assertEquals("ext_qrcode", sources.get("http://scan.example.org/a"));
        assertEquals("", sources.get("typed.example.com"));
        assertTrue(hosts().contains("typed.example.com"));
        assertTrue(hosts().contains("scan.example.org"));

        history.clearHistory(null, null);
        assertTrue(load(history).isEmpty());
        assertFalse(hosts().contains("typed.example.com"));
    }
}
