/*
 * Downloads grid data over HTTP on background threads and hands each result to one listener,
 * tagged INFORMATION or SHORTCUT. startUpdate runs fetchGrid on a new thread; fetchGrid wraps the
 * given URL with buildGridUrl, retries sendHttpRequest up to five times and passes the body as
 * text to RequestResult.fromText. updateShortcut requests its URL unchanged and passes raw bytes
 * instead. The cancelled flag is shared by all threads of one instance and is reset to false at
 * each point that finds it set. parseGridConfig separately turns one JSON grid entry into a
 * GridConfig.
 */
package com.drarivik.browser.model.impl.manager;

import android.graphics.Color;
import android.text.TextUtils;

import com.drarivik.browser.sync.Base64Util;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.RequestResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

//grid 更新
public class UpdateGridManager {
    private UpdateGridListener listener;
    private volatile boolean cancelled = false;

    public UpdateGridManager() {
    }

    /**
     * Called on the worker thread, not the caller's, with the id passed to the request.
     */
    public static interface UpdateGridListener {
        void onGridResult(int id, RequestResult result,
                          UpdateType type);
    }

    public void setListener(UpdateGridListener listener) {
        this.listener = listener;
    }

    public enum UpdateType {
        INFORMATION, SHORTCUT
    }

    /**
     * Returns at once for a negative id or empty url; cancelled is cleared first so a flag left by
     * an earlier request does not cut this one short.
     */
    public void startUpdate(int id, String url) {
        if (id < 0 || TextUtils.isEmpty(url))
            return;


        new Thread(new Runnable() {

            @Override
            public void run() {
                setCancelled(false);

                fetchGrid(id, url);

                if (isCancelled()) {
                    setCancelled(false);
                }

            }
        }, "UpdateGridManager.doUpdate").start();
    }

    /**
     * Blocks the calling thread; the do-while makes one to five attempts and stops at the first
     * non-null body, so three failures followed by a success cost four requests.
     */
    public void fetchGrid(int id, String url) {
        if (id < 0 || TextUtils.isEmpty(url))
            return;

        String gridUrl = buildGridUrl(url);
        ByteArrayOutputStream outputStream = null;
        int retryCount = 0;
        do {
            retryCount++;
            outputStream = sendHttpRequest(gridUrl);
        } while (retryCount < 5 && null == outputStream);

        // Stays empty when all five attempts fail, so the listener is still called, with a result
        // built from empty text.
        String content = "";
        if (null != outputStream) {
            // toString decodes the bytes with the platform default charset.
            content = outputStream.toString();
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (listener != null) {
            // The original url, not the built grid URL, goes into the result.
            RequestResult requestResult = RequestResult.fromText(content, "errno", "data", url);
            listener.onGridResult(id, requestResult, UpdateType.INFORMATION);
        }
    }

    /**
     * Fetches url as given, with the same five-attempt retry, and reports null content when every
     * attempt fails.
     */
    public void updateShortcut(final int id, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setCancelled(false);
                int retryCount = 0;
                ByteArrayOutputStream outputStream = null;
                do {
                    retryCount++;
                    outputStream = sendHttpRequest(url);
                } while (retryCount < 5 && outputStream == null);

                byte[] content = null;
                if (null != outputStream) {
                    content = outputStream.toByteArray();
                    try {
                        outputStream.close();
                        outputStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (listener != null) {
                    RequestResult result = RequestResult.fromBytes(content, null, null, url);
                    listener.onGridResult(id, result, UpdateType.SHORTCUT);
                }

                if (isCancelled()) {
                    setCancelled(false);
                }
            }
        }, "UpdateGridManager.updateShortcut").start();
    }

    /**
     * Timeouts in milliseconds: 2 seconds to connect, 15 seconds per read.
     */
    final private int HTTP_CONN_TIMEOUT = 2000;
    final private int HTTP_READ_TIMEOUT = 15000;
    /**
     * Returns the whole body, or null when any exception occurs or a set cancelled flag is found
     * before connecting or before reading. Returning from inside try still runs finally, so the
     * stream is closed and the connection dropped on every path.
     */
    private ByteArrayOutputStream sendHttpRequest(String url) {
        ByteArrayOutputStream outputStream = null;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        BrowserLog.debug("UpdateGridManager", "sendHttpRequest url:" + url);
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(HTTP_CONN_TIMEOUT);
            urlConnection.setReadTimeout(HTTP_READ_TIMEOUT);
            if (isCancelled()) {
                setCancelled(false);
                return outputStream;
            }

            urlConnection.connect();
            if (isCancelled()) {
                setCancelled(false);
                return outputStream;
            }

            in = urlConnection.getInputStream();
            outputStream = new ByteArrayOutputStream();
            int nextByte;
            // Reads one byte per call until read returns -1 at end of stream.
            while (true) {
                nextByte = in.read();
                if (nextByte == -1)
                    break;
                outputStream.write(nextByte);
            }
            BrowserLog.verbose("updatemanager", "");
            BrowserLog.verbose("updatemanager", "-----Done-----");
        } catch (Exception e) {
            e.printStackTrace();
            // 请求失败时不返回不完整的数据
            outputStream = null;
        } finally {
            // Close the input stream and the connection
            if (null != in) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                }
            }
            if (null != urlConnection) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        }
        if (isCancelled()) {
            setCancelled(false);
            return outputStream;
        }
        return outputStream;
    }

    /**
     * Non-static inner class, so each instance belongs to an UpdateGridManager.
     */
    public class GridConfig {
        public String name;
        public String url;
        public int color;
        public int bgColor;
    }

    /**
     * Returns null for empty input, malformed JSON, or a missing "n", "u" or "rgb" key, since
     * config is assigned only after every field is set. "bg_color" is optional: optString yields
     * "" when it is absent, and that value is parsed with fallback 0, while "rgb" falls back to
     * Color.BLACK.
     */
    public GridConfig parseGridConfig(String grid) {
        GridConfig config = null;
        if (!TextUtils.isEmpty(grid)) {
            GridConfig parsed = new GridConfig();
            try {
                JSONObject jsonObject = new JSONObject(grid);
                parsed.name = jsonObject.getString("n");
                parsed.url = jsonObject.getString("u");
                String rgb = jsonObject.getString("rgb");
                String bg_color = jsonObject.optString("bg_color");
                parsed.color = CommonUtils.parseColorOrDefault(rgb, Color.BLACK);
                parsed.bgColor = CommonUtils.parseColorOrDefault(bg_color, 0);
                config = parsed;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    synchronized private void setCancelled(boolean value) {
        cancelled = value;
    }

    synchronized private boolean isCancelled() {
        return cancelled;
    }

    /**
     * Base64-encodes the URL bytes in the platform default charset and adds the screen size as
     * width*height, for example 1080*1920.
     */
    private String buildGridUrl(String url) {
        String base64Url = Base64Util.encode(url.getBytes());
        String vga = BrowserUtils.getScreenWidth() + "*" + BrowserUtils.getScreenHeight();

        return "http://cb.telbenex.com/DefineGrid/index?u="
                + base64Url + "&vga=" + vga;
    }
}
