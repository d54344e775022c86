/*
 * Asks an update server which registered data sets have newer versions and clears the local copies
 * of those it lists. Updaters register by name in a static map. init first loads bundled versions
 * from the "update_version" asset, then checkForUpdates builds one GET URL from each name's
 * version, device details, network type and language. The response's metadata entries go through
 * parseMetadata to prepareDownload, which deletes that name's file or directory under
 * getDownloadDir after a path check. release drops the static registry, and TempDataLoader is a
 * separate thread that downloads a list of files one by one and then reports back.
 */
package com.drarivik.browser.model.impl.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.cmcm.agent.DeviceInfo;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.http.HttpException;
import com.drarivik.browser.http.HttpManager;
import com.drarivik.browser.http.HttpMsg;
import com.drarivik.browser.http.HttpRequestExecutor;
import com.drarivik.browser.model.IManager;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.FileNameUtils;
import com.drarivik.browser.utils.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManagerNew implements IManager {
    /**
     * Shared by every instance; a second registration under the same name replaces the first.
     * release sets the map to null, after which registerUpdater starts a new one.
     */
    private static Map<String, IUpdater> updaters = new HashMap<String, IUpdater>();
    /**
     * Device query string, built on first use and kept for the life of the process.
     */
    private static String cachedParams = null;
    private boolean released = false;

    private Object lock = new Object();

    private Map<String, Integer> localVersions = new HashMap<String, Integer>();

    public static void registerUpdater(String name, IUpdater updater) {

        if (updaters == null) {
            updaters = new HashMap<String, IUpdater>();
        }

        updaters.put(name, updater);
    }

    /**
     * Calls onUpdate on a copy of the map, so updaters registered during a callback do not disturb
     * the iteration; the order follows HashMap and is not fixed.
     */
    public static void updateAll() {
        if (updaters == null || updaters.entrySet() == null) {
            return;
        }

        Map<String, IUpdater> snapshot = new HashMap<String, IUpdater>(updaters);
        Iterator<Map.Entry<String, IUpdater>> it = snapshot.entrySet().iterator();
        while (it.hasNext()) {
            if (it != null) {
                Map.Entry<String, IUpdater> entry = it.next();
                if (entry != null && entry.getValue() != null) {
                    entry.getValue().onUpdate(entry.getKey());
                }
            }
        }
    }

    /**
     * loadLocalVersions must run first because getVersions falls back to localVersions when no
     * saved version exists; the method always returns 0.
     */
    public int init() {
        loadLocalVersions();
        checkForUpdates();
        return 0;
    }

    /**
     * Expects the asset to be one JSON object mapping names to integers, so {"news":3} gives
     * news=3. optInt stores 0 for a value that is not a number, and any read or parse failure is
     * logged, leaving whatever entries were already stored.
     */
    private void loadLocalVersions() {
        InputStream input = null;
        ByteArrayOutputStream output = null;

        try {
            input = BrowserEngine.getAppContext().getAssets()
                    .open("update_version");
            output = new ByteArrayOutputStream();
            int nextByte;
            while (true) {
                nextByte = input.read();
                if (-1 == nextByte) {
                    break;
                }
                output.write(nextByte);
            }

            JSONObject jsonObject = new JSONObject(new String(output.toByteArray()));
            if (jsonObject != null) {
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    int version = jsonObject.optInt(key);
                    localVersions.put(key, version);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != output) {
                try {
                    output.close();
                    output = null;
                } catch (IOException e) {
                }
            }
            if (null != input) {
                try {
                    input.close();
                    input = null;
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Only the first call has an effect, and because updaters is static it clears the registry for
     * all instances.
     */
    public int release() {
        synchronized (lock) {
            if (!released) {


                updaters = null;
                released = true;
            }
            return 0;
        }
    }

    private HttpRequestExecutor httpClient = null;

    // 向服务器请求各项数据的更新信息
    private void checkForUpdates() {
        // Without updaters no request is made and the manager releases itself.
        if (updaters == null || updaters.isEmpty())
        {
            release();
            return;
        }

        StringBuilder urlBuilder = new StringBuilder(
                "https://cb.telbenex.com/default");
        String flags[] = null;
        Object[] names;
        try {
            names = updaters.keySet().toArray();
        }catch (NoSuchElementException e)
        {
            release();
            return;
        }
        if (null != names) {
            flags = new String[names.length];

            for (int i = 0; i < flags.length; i++) {
                flags[i] = (String) names[i];
            }
        }

        // versions[i] belongs to names[i]. A null entry is sent as "0".
        String versions[] = getVersions(flags);

        // The first non-empty name gets '?' and the rest get '&'; a null or empty name is skipped.
        // With names a and b and versions "3" and null, the query starts ?a_version=3&b_version=0.
        boolean isFirst = true;
        for (int i = 0; i < names.length; i++) {
            if (TextUtils.isEmpty((String) names[i])) {
                continue;
            }

            if (isFirst) {
                urlBuilder.append("?");
                isFirst = false;
            } else {
                urlBuilder.append("&");
            }
            urlBuilder.append(names[i]).append("_version=")
                    .append(versions[i] == null ? "0" : versions[i]);
        }

        // buildQueryParams already starts with '&', and the language is the default locale's
        // language code, such as "en".
        urlBuilder.append(buildQueryParams()).append("&network=")
                .append(getNetworkType()).append("&language=")
                .append(Locale.getDefault().getLanguage());

        long startTime = System.currentTimeMillis();
        HttpMsg msg = new HttpMsg(urlBuilder.toString());
        BrowserLog.debug("UpdateManagerNew", "URL " + urlBuilder.toString());
        msg.setMethod(HttpMsg.HttpMethod.GET);
        msg.setBodyType(HttpMsg.BodyType.TEXT);
        msg.setListener(new HttpMsg.ListenerAdapter() {
            @Override
            public void onText(int sequence, HashMap<String, String> headers,
                               int rspcode, String body) {
                // Exceptions from parsing are logged here so they do not reach the HTTP layer;
                // onError does nothing, so a failed request ends the check.
                try {
                    processResponse(body);
                } catch (Exception e) {
                    e.printStackTrace();
                    BrowserLog.error("UpdateManagerNew", e.getMessage());

                }
            }

            @Override
            public void onError(HttpException ex) {
            }
        });

        sendRequest(msg);
    }

    /**
     * Calls onStart, then execute, then onError for an HttpException, and then onComplete once
     * execute returns or throws HttpException. A null msg returns false; the executor is created
     * once and reused.
     */
    private boolean sendRequest(HttpMsg msg) {
        if (msg == null)
            return false;

        HttpMsg.HttpMsgListener listener = msg.getListener();
        if (listener != null) {
            listener.onStart();
        }
        try {
            if (httpClient == null) {
                httpClient = new HttpRequestExecutor();
            }
            httpClient.execute(msg);

        } catch (HttpException e) {
            if (listener != null) {
                listener.onError(e);
            }
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onComplete();
        }
        return true;
    }

    // 解析更新接口的返回结果
    private void processResponse(String body) {
        // Any JSONException, including a nonzero errno, drops the whole response before any item
        // is handled. A format of "zip" in any letter case maps to ZIP and anything else to
        // NORMAL, and the int version is turned into a string.
        try {
            Map<String, Long> tempDataSaveFlag = new HashMap<String, Long>();
            List<MetadataItem> items = parseMetadata(body);
            for (MetadataItem item : items)
                prepareDownload(item.getDataName(), item.getUrl(),
                        "zip".equalsIgnoreCase(item.getFormat()) ? CompressType.ZIP
                                : CompressType.NORMAL, item.getVersion() + "",
                        tempDataSaveFlag);
        } catch (JSONException e) {
            e.printStackTrace();
            BrowserLog.error("UpdateManagerNew", e.toString());

        }
    }
    // 解析metadata
    private List<MetadataItem> parseMetadata(String input)
            throws JSONException {
        List<MetadataItem> items = new ArrayList<MetadataItem>();
        JSONObject jsonObject = new JSONObject(input);
        // A missing errno reads as 0 and counts as success.
        if (jsonObject.optInt("errno") != 0) {
            throw new JSONException("server err");
        }

        // A missing or null "metadatas" yields an empty list; missing fields in an entry become ""
        // or 0, but an entry that is not an object throws and aborts the whole parse.
        if (!jsonObject.isNull("metadatas")) {
            JSONArray metadatas = jsonObject.getJSONArray("metadatas");
            for (int i = 0; i < metadatas.length(); i++) {
                JSONObject metadata = metadatas.getJSONObject(i);
                MetadataItem item = new MetadataItem();
                item.setDataName(metadata.optString("data_name"));
                item.setVersion(metadata.optInt("version"));
                item.setUrl(metadata.optString("url"));
                item.setFormat(metadata.optString("format"));
                item.setCompressType(metadata.optString("compress_type"));
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Values other than the model are appended as returned, without encoding; the model is
     * URL-encoded as UTF-8 and stays "" if that fails. Because the result is cached, later screen
     * size changes are not reflected.
     */
    private static String buildQueryParams() {
        if (cachedParams == null) {
            Context context = BrowserEngine.getAppContext();
            String model = "";
            try {
                model = URLEncoder.encode(android.os.Build.MODEL, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StringBuilder params = new StringBuilder();

            params.append("&id=").append(EnvInfo.getDeviceId())
                    .append("&appversion=").append(EnvInfo.getAppVersion())
                    .append("&channel=").append(DeviceInfo.getPid(context))
                    .append("&devicemodel=").append(model)
                    .append("&systemversion=").append(BrowserUtils.getSystemVersion())
                    .append("&vga=")
                    .append(BrowserUtils.getScreenWidth() + "*" + BrowserUtils.getScreenHeight());

            cachedParams = params.toString();
        }

        return cachedParams;
    }

    /**
     * Returns "" for any type other than mobile or wifi.
     */
    private static String getNetworkType() {
        String networkType = "";
        switch (NetworkUtils.getConnectedNetworkType(BrowserEngine
                .getAppContext())) {
            case ConnectivityManager.TYPE_MOBILE:
                networkType = "mobile";
                break;
            case ConnectivityManager.TYPE_WIFI:
                networkType = "wifi";
                break;
        }

        return networkType;
    }

    /**
     * Deletes the existing file or directory for dataName and records the deletion time under
     * dataName; a name repeated in one response overwrites the earlier time.
     */
    private void prepareDownload(String dataName, String url,
                                 CompressType compressType, String version,
                                 Map<String, Long> tempDataSaveFlag) {

        // A name that resolves outside the download directory or to the directory itself, such as
        // "../x" or "", is skipped before anything is deleted.
        if (!isInDownloadDir(dataName)) {
            return;
        }
        CommonUtils.deleteFileOrDir(getDownloadDir() + dataName);
        tempDataSaveFlag.put(dataName, System.currentTimeMillis());


    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the target must lie strictly below the
     * base. With base /d/update_new_download, the name "../x" resolves to /d/x and is rejected, as
     * is a sibling such as update_new_download2. An IOException also yields false.
     */
    private static boolean isInDownloadDir(String dataName) {
        try {
            String base = new File(getDownloadDir()).getCanonicalPath();
            String target = new File(getDownloadDir() + dataName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Ends with a separator so a data name can be appended directly.
     */
    public static String getDownloadDir() {
        return CommonUtils.getDataDir(BrowserEngine.getAppContext())
                + "update_new_download" + File.separator;
    }

    // 注意返回值的下标与传入的下标一一对应, 这里可能会返回null, 注意判断
    private String[] getVersions(String... names) {
        String versions[];
        if (names == null || names.length == 0) {
            versions = new String[0];
        } else {
            // A value saved in the "update_versions" preferences wins; the bundled version is used
            // only when that value is missing or empty. With nothing saved and an asset version of
            // 5 the result is "5", and with neither the slot stays null.
            Map<String, ?> savedVersions = BrowserEngine.getAppContext()
                    .getSharedPreferences("update_versions",
                            Context.MODE_PRIVATE).getAll();
            versions = new String[names.length];
            for (int i = 0; i < versions.length; i++) {
                if (names[i] == null)
                    versions[i] = null;
                else {
                    versions[i] = (String) savedVersions.get(names[i]);
                    if (TextUtils.isEmpty(versions[i])
                            && localVersions.containsKey(names[i])) {
                        versions[i] = localVersions.get(names[i]) == null ? "0"
                                : ""
                                + String.valueOf(localVersions.get(names[i]));
                    }
                }
            }
        }

        return versions;
    }

    /**
     * Removes the saved version so the next check falls back to the bundled version, or to "0"
     * when there is none; commit writes synchronously.
     */
    public static void clearVersion(String name) {
        if (name != null) {
            BrowserEngine.getAppContext()
                    .getSharedPreferences("update_versions",
                            Context.MODE_PRIVATE).edit().remove(name).commit();
        }
    }

    /**
     * One entry of the response's "metadatas" array.
     */
    private static class MetadataItem {
        private String dataName;
        private int version;
        private String url;
        private String format;

        public String getDataName() {
            return dataName;
        }

        public void setDataName(String dataName) {
            this.dataName = dataName;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setCompressType(String compressType) {
        }
    }

    /**
     * onUpdate receives the name the updater was registered under.
     */
    public interface IUpdater {
        void onUpdate(String tag);
    }

    public enum CompressType {
        NORMAL, ZIP
    }

    /**
     * Reads text from url with CommonUtils.readFileToString, lets the processor turn it into
     * download URLs and fetches each into saveDir under a name from FileNameUtils.guessFileName.
     * Files that already exist are skipped, and the first failed download ends the run. onLoaded
     * is called only when every entry was skipped or downloaded, including when the list is empty,
     * while empty text returns without calling it. stopped is checked between steps and before
     * each file.
     */
    public static class TempDataLoader extends Thread {

        private String url;
        private String saveDir;

        private TempDataLoaderProcesser processor;

        private boolean success;
        /**
         * Written by the HTTP callback and polled by downloadFile; on success, success is set
         * before the volatile done, so the poller sees it.
         */
        private volatile boolean done;

        public boolean stopped;

        @Override
        public void run() {
            if (stopped) {
                return;
            }

            String json = CommonUtils.readFileToString(url);
            if (stopped) {
                return;
            }

            if (TextUtils.isEmpty(json)) {
                return;
            }

            List<String> inputs = processor.parseUrlList(json);
            if (stopped) {
                return;
            }
            if (inputs != null && inputs.size() > 0) {
                HttpManager httpManager = HttpManager.getInstance();

                for (String input : inputs) {
                    if (stopped) {
                        return;
                    }

                    if (TextUtils.isEmpty(input)) {
                        continue;
                    }

                    String name = FileNameUtils.guessFileName(input);
                    File file = new File(saveDir + name);
                    if (file.exists()) {
                        continue;
                    }

                    if (!downloadFile(httpManager, input, saveDir + name)) {
                        return;
                    }
                }
            }
            if (stopped) {
                return;
            }

            processor.onLoaded(saveDir, url);
        }

        /**
         * Enqueues the request on HttpManager and blocks this thread, polling done every 100 ms;
         * an interrupt is logged and the wait goes on.
         */
        private boolean downloadFile(HttpManager httpManager, String input,
                                     final String path) {

            success = false;
            HttpMsg msg = new HttpMsg(input);
            msg.setBodyType(HttpMsg.BodyType.BINARY);
            msg.setListener(new HttpMsg.ListenerAdapter() {

                @Override
                public void onBinary(int sequence,
                                     HashMap<String, String> headers, int rspcode, byte[] body) {

                    super.onBinary(sequence, headers, rspcode, body);

                    // An empty or missing body counts as a failed download.
                    if (body == null || body.length == 0) {
                        done = true;
                        success = false;
                        return;
                    }

                    try {

                        File file = new File(path);
                        // Any earlier file at path is replaced.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        OutputStream outStream = new BufferedOutputStream(
                                new FileOutputStream(file));
                        try {
                            outStream.write(body);
                            outStream.flush();
                        } finally {
                            outStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        done = true;
                        success = false;
                        return;
                    }
                    success = true;
                    done = true;

                }

                @Override
                public void onError(HttpException ex) {
                    super.onError(ex);
                    done = true;
                    success = false;
                }

            });

            // Reset before enqueueing so the loop waits for this request's callback.
            done = false;
            httpManager.enqueue(msg);
            while (!done) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return success;
        }

        /**
         * parseUrlList turns the loaded text into download URLs; onLoaded receives the save
         * directory and the source url.
         */
        public static interface TempDataLoaderProcesser {
            List<String> parseUrlList(String input);
            void onLoaded(String saveDir, String url);
        }
    }

}
