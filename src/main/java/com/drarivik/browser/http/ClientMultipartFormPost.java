package com.drarivik.browser.http;

import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Simple wrapper around {@link HttpClient} that offers synchronous and
 * asynchronous FORM POST operations using Observer-pattern
 * objects to notify about execution state and completion
 */
public class ClientMultipartFormPost {
    public interface IObserver {
        void onStart(Object tag);
        void onError(Object tag, Exception e);
        void onResponse(Object tag, HttpResponse response);
    }

    private HttpClient httpClient;

    /**
     * May be null; each notify method checks it and then drops the callback.
     */
    private IObserver observer;

    // the callbacks should be called On UI thread or background thread
    private boolean callbackOnUi = true;

    //do gzip or not
    private boolean gzipEnabled = false;

    /**
     * Read when each doPost builds its request, so it affects later posts only.
     */
    public void setGzipEnabled(boolean enabled) {
        gzipEnabled = enabled;
    }

    public ClientMultipartFormPost(HttpClient aHttpClient, IObserver aObserver) {
        httpClient = aHttpClient;
        observer = aObserver;
    }


    /**
     * @param url    url to visit
     * @param entity multipart entity to post
     * @param inBg   if true POST executed in background thread, if false --
     *               uses calling thread
     * @param inUi   if true call observers methods in UI thread
     * @param tag    tag for observers
     */
    public void post(final String url, final MultipartEntity entity, boolean inBg, boolean inUi,
                         final Object tag) {

        // The flag is per instance, not per call: the latest post call decides the callback thread
        // for every request still running on this object.
        callbackOnUi = inUi;
        if (inBg) {
            new Thread(new Runnable() {
                public void run() {
                    doPost(url, entity, tag);
                }
            }).start();
        } else {
            doPost(url, entity, tag);
        }
    }

    private void doPost(String url, MultipartEntity entity, Object tag) {
        dispatchStart(tag);

        try {
            HttpPost httpPost = new HttpPost(url);
            // This only asks for gzip; nothing here decompresses the body, so the observer must
            // handle a compressed entity.
            if(gzipEnabled) {
                httpPost.addHeader("Accept-Encoding", "gzip");
            }
            httpPost.setEntity(entity);

            // The response is passed to the observer unread; this class never consumes or closes
            // its entity.
            HttpResponse response = httpClient.execute(httpPost);
            dispatchSuccess(tag, response);
        } catch (Exception e) {
            dispatchError(tag, e);
            e.printStackTrace();
            BrowserLog.error("ClientMultipartFormPost", e.toString());
        }
    }

    /**
     * @param url     url to visit
     * @param builder form fields to post
     * @param inBg    if true POST executed in background thread, if false --
     *                uses calling thread
     * @param inUi    if true call observers methods in UI thread
     * @param tag     tag for observers
     */
    public void post(final String url, final MultipartBuilder builder, boolean inBg,
            boolean inUi, final Object tag) {
        callbackOnUi = inUi;
        if (inBg) {
            new Thread(new Runnable() {
                public void run() {
                    doPost(url, builder, tag);
                }
            }).start();
        } else {
            doPost(url, builder, tag);
        }
    }

    private void doPost(final String url, MultipartBuilder builder, Object tag) {
        dispatchStart(tag);

        try {
            HttpPost httpPost = new HttpPost(url);
            if(gzipEnabled) {
                httpPost.addHeader("Accept-Encoding", "gzip");
            }

            // The body is built from the builder's parts at send time and tied to this request's
            // params.
            httpPost.setEntity(new com.android.internal.http.multipart.MultipartEntity(
                    builder.buildParts(), httpPost.getParams()));

            HttpResponse response = httpClient.execute(httpPost);
            dispatchSuccess(tag, response);
        } catch (Exception e) {
            dispatchError(tag, e);
            e.printStackTrace();
            BrowserLog.error("ClientMultipartFormPost", e.toString());
        }
    }


    private void notifyStart(Object tag) {
        if (observer != null) {
            observer.onStart(tag);
        }
    }

    private void notifySuccess(Object tag, HttpResponse response) {
        if (observer != null) {
            observer.onResponse(tag, response);
        }
    }

    private void notifyError(Object tag, Exception e) {
        if (observer != null) {
            observer.onError(tag, e);
        }
    }

    private void dispatchStart(final Object tag) {
        if (callbackOnUi) {
            runOnUi(new Runnable() {
                public void run() {
                    notifyStart(tag);
                }
            });
        } else {
            notifyStart(tag);
        }
    }

    private void dispatchSuccess(final Object tag, final HttpResponse response) {
        if (callbackOnUi) {
            runOnUi(new Runnable() {
                public void run() {
                    notifySuccess(tag, response);
                }
            });
        } else {
            notifySuccess(tag, response);
        }
    }

    private void dispatchError(final Object tag, final Exception e) {
        if (callbackOnUi) {
            runOnUi(new Runnable() {
                public void run() {
                    notifyError(tag, e);
                }
            });
        } else {
            notifyError(tag, e);
        }
    }

    private void runOnUi(Runnable task) {
        ThreadManager.post(0, task);
    }
}
