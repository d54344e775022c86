package com.drarivik.browser.home.network;

import android.text.TextUtils;

import com.drarivik.browser.CloudConfigReader;
import com.drarivik.browser.home.KLoadListener;
import com.drarivik.browser.home.data.HomeData;
import com.drarivik.browser.home.network.parser.HomeDataParser;
import com.drarivik.browser.home.network.parser.KeywordListParser;
import com.drarivik.browser.http.UrlFetcher;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches the home page data and the search suggestions on a background thread. Each call returns
 * a request id; release() cancels what is still running.
 */
public class HomeNetworkManager {
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Future<?>> requests = new HashMap<Integer, Future<?>>();
    private ExecutorService executor;

    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
    }

    public synchronized void release() {
        for (Future<?> future : requests.values()) {
            future.cancel(true);
        }
        requests.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Loads the home data from the address the cloud config gives. */
    public int getHomeData(final KLoadListener<HomeData> listener) {
        final String url = CloudConfigReader.getString(3, "cmb_homepage_data", "url", "");
        return submit(new Request() {
            @Override
            void run() throws Exception {
                if (TextUtils.isEmpty(url)) {
                    throw new IOException("no home data address");
                }
                listener.onSuccess(new HomeDataParser().parseHomeData(UrlFetcher.fetch(url)));
            }

            @Override
            void fail(Exception e) {
                listener.onError(e);
            }
        });
    }

    /** Loads the suggestions that the given suggest URL returns. */
    public int getHotWords(final String url, final KLoadListener<List<String>> listener) {
        return submit(new Request() {
            @Override
            void run() throws Exception {
                listener.onSuccess(KeywordListParser.getInstance().parseKeywordList(UrlFetcher.fetch(url)));
            }

            @Override
            void fail(Exception e) {
                listener.onError(e);
            }
        });
    }

    private abstract static class Request {
        abstract void run() throws Exception;

        abstract void fail(Exception e);
    }

    private synchronized int submit(final Request request) {
        init();
        final int id = nextId.getAndIncrement();
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    request.run();
                } catch (Exception e) {
                    request.fail(e);
                } finally {
                    synchronized (HomeNetworkManager.this) {
                        requests.remove(id);
                    }
                }
            }
        });
        if (!future.isDone()) {
            requests.put(id, future);
        }
        return id;
    }
}
