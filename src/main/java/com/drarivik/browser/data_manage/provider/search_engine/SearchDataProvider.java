/*
 * Gives the rest of the app access to the stored search engines by pairing a SearchBackendHandler
 * with a SearchEngineLoader for the data manager base. The plain getters call the backend on the
 * caller's thread. The callback methods run the backend call inside runOnMainThread and pass the
 * result to an optional callback. setDefaultEngine chains these: it updates the default flag and,
 * if any rows changed, re-reads the default and the full list and sends each one as a
 * HomeDataCache message with its own code.
 */
package com.drarivik.browser.data_manage.provider.search_engine;

import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IGetDateEvent;
import com.drarivik.browser.data_manage.manager.IGetIDataBackend;
import com.drarivik.browser.data_manage.manager.db_manager.IDataDbBackend;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.report.SearchEngineReport;

import java.util.List;

public class SearchDataProvider extends DataManagerBase implements IGetDateEvent, IGetIDataBackend {

    /**
     * Holds the table access and its cached list; getDbBackend returns this same instance.
     */
    private SearchBackendHandler backend = new SearchBackendHandler();
    /**
     * Built with this provider as its argument; getDataEvent returns it.
     */
    private SearchEngineLoader event = new SearchEngineLoader(this);

    public long saveAll(List<SearchEngine> engineList) {
        // Returns the last inserted row id, 0 for an empty list, or -1 when the transaction was
        // rolled back.
        return backend.insertAll(engineList);
    }

    /** The engines stored now, read on the calling thread. */
    public List<SearchEngine> getCurrentEngines() {
        return backend.queryAll();
    }

    public List<SearchEngine> getDefault() {
        // Returns null, not an empty list, when no engine is flagged as default.
        return backend.queryDefaultRow();
    }

    public void queryAll(final QueryCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List<SearchEngine> engineList = backend.queryAll();

                // A null callback is allowed; the query still runs and its result is dropped.
                if (callback != null) {
                    callback.onQueried(engineList);
                }
            }
        });
    }

    public interface QueryCallback {
        public void onQueried(List<SearchEngine> engineList);
    }

    public List<SearchEngine> getDefaultOrFirst() {
        // Returns a list holding null when the table is empty and nothing is cached.
        return backend.queryDefaultOrFirst();
    }

    public void queryDefault(final QueryCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List<SearchEngine> engineList = backend.queryDefaultOrFirst();
                if (callback != null) {
                    callback.onQueried(engineList);
                }
            }
        });
    }

    public void setDefault(final String engineName, final UpdateCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                long row = backend.updateDefault(engineName);
                if (callback != null) {
                    callback.onUpdated(row);
                }
            }
        });
    }

    public void setDefaultEngine(String engineName) {
        setDefault(engineName, new UpdateCallback() {
            @Override
            public void onUpdated(long row) {
                // Any positive count is treated as success, including the case where only the
                // reset-to-0 update touched rows; a result of 0 or -1 is reported with code 1
                // instead.
                if (row > 0) {
                    postDefaultUpdate();

                    postAllUpdate();
                } else {
                    SearchEngineReport.reportSearchEngineFail((byte) 1, "row=" + row);
                }
            }
        });
    }

    public interface UpdateCallback {
        public void onUpdated(long row);
    }

    private void postDefaultUpdate() {
        queryDefault(new QueryCallback() {
            @Override
            public void onQueried(List<SearchEngine> engineList) {
                if (engineList != null && engineList.size() > 0) {
                    // The default list is sent with code 2320, apart from the 2315 used for the
                    // full list; a null or empty result sends nothing.
                    postEvent(engineList, 2320);
                }
            }
        });
    }

    private void postAllUpdate() {
        queryAll(new QueryCallback() {
            @Override
            public void onQueried(List<SearchEngine> engineList) {
                if (engineList != null && engineList.size() > 0) {
                    postEvent(engineList, 2315);
                }
            }
        });
    }

    public void postEvent(List<SearchEngine> engineList, int what) {
        // Both codes carry the list in a fresh HomeDataCache, so receivers read engines the same
        // way for either message.
        HomeDataCache dataCache = new HomeDataCache();
        dataCache.setEngines(engineList);
        sendMessage(what, dataCache);
    }

    public IDataEvent getDataEvent() {
        return event;
    }

    public IDataDbBackend getDbBackend() {
        return backend;
    }
}
