/*
 * Downloads the extension catalogue as JSON with Volley and merges it into the local extension
 * database. fetchExtensions builds a URL from CDN config and the device locale and sends the
 * request. On a 403 it tries once more with the default-file URL. A response goes to ExtSyncTask
 * on a single-thread executor, which inserts or updates each entry and recomputes its status
 * through AppMonitorUtil. Success and failure each send a report and run a once-a-day status
 * report before calling the caller's listener. needSyncWithServer uses the sync time stored on
 * each response to decide when to fetch again.
 */
package com.drarivik.browser.ext.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alterel.security.util.Singleton;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.ext.app_monitor.AppMonitorUtil;
import com.drarivik.browser.ext.data.db.CMBExtDao;
import com.drarivik.browser.ext.data.fetch.ConditionalJsonRequest;
import com.drarivik.browser.ext.data.fetch.FetchConfig;
import com.drarivik.browser.ext.impl.ExtensionInfo;
import com.drarivik.browser.report.ExtMainReport;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.VolleyManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import ks.cm.antivirus.async.CustomAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMBExtFetcher implements ICMBExtFetcher {
    private static String logTag = CMBExtFetcher.class.getSimpleName();

    //single instance
    private static Singleton<CMBExtFetcher> instanceHolder = new Singleton<CMBExtFetcher>() {
        @Override
        protected CMBExtFetcher create() {
            return new CMBExtFetcher();
        }
    };

    public synchronized static CMBExtFetcher getInstance() {
        return instanceHolder.get();
    }

    /**
     * One worker thread, so sync tasks from overlapping responses run one after another rather
     * than writing the database at the same time.
     */
    private ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

    private RequestQueue requestQueue = null;
    private ArrayList<ICMBExtension> extensions = null;

    /**
     * Takes the shared Volley queue on first use; start is called on every access, before the
     * queue is returned.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = VolleyManager.getRequestQueue();
        }
        requestQueue.start();
        return requestQueue;
    }

    /**
     * A CDN value of "0" is returned unchanged and means fetching is off. The retry path uses the
     * base URL plus FetchConfig.defaultFile. Otherwise, enabling the Android log tag
     * "cmb_test_server_on" at DEBUG selects FetchConfig.stagingUrl. The normal case is base URL +
     * locale + FetchConfig.jsonSuffix, for example base + "en_US" + suffix.
     */
    private String buildFetchUrl(boolean useStagingServer) {
        String cdnUrl = getConfigValue("");
        String fetchUrl;
        if (!TextUtils.isEmpty(cdnUrl) && cdnUrl.equals("0")) {
            fetchUrl = cdnUrl;
        } else {
            if (useStagingServer) {
                fetchUrl = getConfigValue(FetchConfig.baseUrl) + FetchConfig.defaultFile;
            } else {
                String localeSuffix = getLocaleTag(KApplication.getInstance());
                if (Log.isLoggable("cmb_test_server_on", Log.DEBUG)) {
                    fetchUrl = FetchConfig.stagingUrl;
                } else {
                    fetchUrl = getConfigValue(FetchConfig.baseUrl) + localeSuffix + FetchConfig.jsonSuffix;
                }
            }
        }
        return fetchUrl;
    }

    private String getConfigValue(String key) {
        return BrowserConfig.getCdnUrl(key);
    }

    /**
     * Builds language_country from the current configuration locale: "pt" and "BR" give "pt_BR",
     * and an empty country leaves just the language. Spaces are removed, and an empty language
     * returns null.
     */
    private static String getLocaleTag(Context ctx) {
        String language = ctx.getResources().getConfiguration().locale.getLanguage();
        String country = ctx.getResources().getConfiguration().locale.getCountry();
        String localePattern = null;
        if (!TextUtils.isEmpty(language)) {
            localePattern = language;
            if (!TextUtils.isEmpty(country)) {
                localePattern = localePattern + '_' + country;
            }
            localePattern = localePattern.replace(" ", "");
        }
        return localePattern;
    }

    public void fetchExtensions(FetchResultListener listener) {
        fetchExtensions(false, listener);
    }

    public void fetchExtensions(boolean useStagingServer, @NonNull final FetchResultListener listener) {
        String url = buildFetchUrl(useStagingServer);
        BrowserLog.debug(logTag, "Fetch cmb extension from: " + url);
        // In this case the request is never sent and neither listener method is called.
        if (url.equals("0")) {
            BrowserLog.debug(logTag, "cdn fetch closed by cfg!");
        } else {
            // Wraps the caller's listener so each outcome first sends its report and runs
            // reportExtStatus before the caller is told.
            final FetchResultListener callback = new FetchResultListener() {
                @Override
                public void onSuccess() {
                    new ExtMainReport((byte) 3, (byte) 0, (byte) 1, "", (byte) 0, "").report();
                    reportExtStatus();
                    listener.onSuccess();
                }

                @Override
                public void onFailure() {
                    new ExtMainReport((byte) 3, (byte) 0, (byte) 2, "", (byte) 0, "").report();
                    reportExtStatus();
                    listener.onFailure();
                }
            };
            // This call's error handler retries at most once, and only when it used the normal
            // server. The retry starts a new call to the staging server, which does not retry.
            final AtomicBoolean retryAllowed = new AtomicBoolean(!useStagingServer);
            ConditionalJsonRequest fetchRequest = new ConditionalJsonRequest(buildFetchUrl(useStagingServer),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Parsing and database writes happen on syncExecutor, off the response
                            // callback.
                            BrowserLog.debug(logTag, "Succeed !!");
                            (new ExtSyncTask(response.toString(), callback)).executeOnExecutor(syncExecutor, new String[0]);
                            // The next sync time is set 86400000 ms (24 hours) ahead as soon as a
                            // response arrives, before the sync task runs. needSyncWithServer
                            // therefore returns false for a day even if the JSON later fails to
                            // parse, unless the database is empty.
                            CommonPrefs.getInstance(KApplication.getInstance()).setExtListSyncTime(
                                    System.currentTimeMillis() + 86400000L);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            boolean retry = retryAllowed.get();
                            retryAllowed.set(false);
                            // A 403 on the first attempt switches to the staging server and passes
                            // the caller's listener along. All other errors fail at once.
                            if (retry && error.networkResponse != null && error.networkResponse.statusCode == 403) {
                                BrowserLog.debug(logTag, "403 Failed, retry...");
                                // The retry passes the original listener, not callback, so the
                                // reports and reportExtStatus run once, from the retried call's
                                // own wrapper.
                                fetchExtensions(true, listener);
                            } else {
                                if (error.networkResponse != null) {
                                    BrowserLog.debug(logTag, "Failed, VolleyError: HTTP " + error.networkResponse.statusCode);
                                } else {
                                    BrowserLog.debug(logTag, "Failed, can't access network ");
                                }
                                // A 403 from the retried call also ends here, because its flag
                                // started false.
                                callback.onFailure();
                            }
                        }
                    });
            // Volley's default timeout and transport-level retry apply, separately from the 403
            // retry above.
            fetchRequest.setRetryPolicy(new DefaultRetryPolicy());
            getRequestQueue().add(fetchRequest);
        }
    }

    /**
     * Runs at most once per 86400000 ms. The time is stored before reporting, so a call within a
     * day returns without doing anything: with the last report at T, a call at T + 23 h does
     * nothing and one at T + 24 h reports.
     */
    private void reportExtStatus() {
        long lastReportTime = CommonPrefs.getInstance(KApplication.getInstance()).getExtStatusReportTime();
        long currTime = System.currentTimeMillis();
        if (currTime - lastReportTime >= 86400000L) {
            CommonPrefs.getInstance(KApplication.getInstance()).setExtStatusReportTime(System.currentTimeMillis());

            // The new-extension flag is only read here, not cleared, so it is reported on every
            // daily run while it stays set.
            if (CommonPrefs.getInstance(KApplication.getInstance()).isNewCmbExtensionArrived()) {
                new ExtMainReport((byte) 4, (byte) 0, (byte) 3, "", (byte) 0, "").report();
            }

            // Reads statuses that AppMonitorUtil wrote through ExtManager. Any status-3 record
            // leads to a single report, and an empty or null list sends a different report
            // instead.
            ArrayList<ICMBExtension> deviceExtensions = ExtManager.getInstance().getExtensions();
            if (deviceExtensions != null && !deviceExtensions.isEmpty()) {
                boolean upgradeAvailable = false;
                for (ICMBExtension ext : deviceExtensions) {
                    if (ext.getType() == 3) {
                        upgradeAvailable = true;
                        break;
                    }
                }

                if (upgradeAvailable) {
                    new ExtMainReport((byte) 4, (byte) 0, (byte) 4, "", (byte) 0, "").report();
                }
            } else {
                new ExtMainReport((byte) 4, (byte) 0, (byte) 5, "", (byte) 0, "").report();
            }

        }
    }

    /**
     * check if we should sync data with server
     *
     * @return true if we should sync
     */
    public boolean needSyncWithServer() {
        ArrayList<ICMBExtension> extensionList = CMBExtDao.getInstance().getAllExtensions();
        if (extensionList == null || (extensionList != null && extensionList.size() == 0)) {
            BrowserLog.debug(logTag, "Sync with server - No data in db");
            return true;
        } else {
            //db data is out of date
            if (System.currentTimeMillis() > CommonPrefs.getInstance(KApplication.getInstance()).getExtListSyncTime()) {
                BrowserLog.debug(logTag, "Sync with server - More than one day");
                return true;
            } else {
                BrowserLog.debug(logTag, "No need to sync data with server");
                return false;
            }
        }
    }

    /**
     * Holds the JSON text and listener given at construction; the execute parameters are not used.
     */
    private static class ExtSyncTask extends CustomAsyncTask<String, Void, Void> {

        FetchResultListener listener;
        String jsonString;

        ExtSyncTask(String response, @NonNull FetchResultListener listener) {
            this.jsonString = response;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... params) {
            // An empty response returns without calling either listener method.
            if (TextUtils.isEmpty(jsonString)) {
                BrowserLog.debug(logTag, "Json obj string is null");
            } else {
                try {
                    // Counted before the merge; a higher count afterwards is taken as new
                    // extensions having arrived.
                    int lastDeviceExtCount = CMBExtDao.getInstance().getExtensionCount();
                    BrowserLog.debug(logTag, "clean db ext list");
                    BrowserLog.debug(logTag, "sync ext with server");
                    final JSONObject responseObj = new JSONObject(jsonString);
                    if (responseObj != null) {
                        // getJSONArray and getJSONObject throw JSONException on a missing key or a
                        // wrong type, which ends in onFailure. Entries written before the failing
                        // one stay in the database.
                        final JSONArray extensionArray = responseObj.getJSONArray(FetchConfig.keyData);
                        for (int j = 0; j < extensionArray.length(); j++) {
                            JSONObject extObj = extensionArray.getJSONObject(j);
                            ICMBExtension extInfoRemote = parseExtension(extObj);
                            // Upsert by id: an unknown id is inserted and a known one is
                            // overwritten with the server fields. AppMonitorUtil.updateExtension
                            // with fromDb then compares the entry with the installed package and
                            // stores status 1, 2 or 3.
                            if (CMBExtDao.getInstance().getExtensionById(extInfoRemote.getId()) == null) {
                                CMBExtDao.getInstance().insertExtension(extInfoRemote);
                            } else {
                                CMBExtDao.getInstance().updateExtension(extInfoRemote);
                            }
                            AppMonitorUtil.updateExtension(extInfoRemote,true);
                        }
                        int newDeviceExtCount = CMBExtDao.getInstance().getExtensionCount();
                        BrowserLog.debug(logTag, "lastDeviceExtCount=" + lastDeviceExtCount + " newDeviceExtCount=" + newDeviceExtCount);

                        // Only growth sets the flag, and it is not reset here, so reportExtStatus
                        // keeps seeing it.
                        if (newDeviceExtCount > lastDeviceExtCount) {
                            CommonPrefs.getInstance(KApplication.getInstance()).setNewCmbExtensionArrived(true);
                            BrowserLog.debug(logTag, "Alert new ext arrived! or need upgrade");
                        }
                        // The listener is called from doInBackground, on the sync executor's
                        // thread, not from onPostExecute.
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                } catch (JSONException e) {
                    listener.onFailure();
                }
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

        }

        /**
         * Missing keys do not throw: optInt gives 0 and optString an empty string. Entries without
         * an id therefore all map to id 0 and overwrite one another in the upsert above.
         */
        private ICMBExtension parseExtension(JSONObject extObj) {
            ICMBExtension ext = new ExtensionInfo();
            ext.setId(extObj.optInt(FetchConfig.keyId));
            ext.setVersion(extObj.optString(FetchConfig.keyVersion));
            ext.setMinVersion(extObj.optString(FetchConfig.keyMinCmbVer));
            ext.setPackageName(extObj.optString(FetchConfig.keyPkgName));
            ext.setThumbUrl(extObj.optString(FetchConfig.keyThumbUrl));
            ext.setName(extObj.optString(FetchConfig.keyName));
            ext.setDesc(extObj.optString(FetchConfig.keyDesc));
            ext.setMenuThumbUrl(extObj.optString(FetchConfig.keyMenuThumbUrl));
            ext.setMccBlacklist(extObj.optString(FetchConfig.keyMccBlacklist));
            ext.setMinSdk(extObj.optString(FetchConfig.keyMinSdk));
            return ext;
        }
    }

    public interface CMBExtLoaderResponse {
    }
}
