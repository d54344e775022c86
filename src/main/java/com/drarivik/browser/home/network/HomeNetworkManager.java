package com.drarivik.browser.home.network;

import android.text.TextUtils;

import com.drarivik.browser.CloudConfigReader;
import com.drarivik.browser.home.KLoadListener;
import com.drarivik.browser.home.data.HomeData;
import com.drarivik.browser.home.network.parser.HomeDataParser;
import com.drarivik.browser.home.network.parser.KeywordListParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
    private static final int TIMEOUT_MS = 15000;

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
                listener.onSuccess(new HomeDataParser().parseHomeData(fetch(url)));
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
                listener.onSuccess(KeywordListParser.getInstance().parseKeywordList(fetch(url)));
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

    private static String fetch(String address) throws IOException {
        if (TextUtils.isEmpty(address)) {
            throw new IOException("empty url");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
