/*
 * Front end over the quick-access store (QuickAccessHandler) and its QuickAccessDataLoader. Most
 * writes are queued through the inherited runOnMainThread and hand the store's count to an
 * optional callback. insertItems, insertItem, deleteItem and updateImage also rebuild the home
 * screen when that count is positive: they reload the non-deleted items, drop invalid ones through
 * the loader, and send the rest to the browser engine. Reads, insertItemsToDb and insertOrUpdate
 * call the store directly on the caller's thread.
 */
package com.drarivik.browser.data_manage.provider.quick_access;

import android.graphics.Bitmap;
import android.os.Message;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IGetDateEvent;
import com.drarivik.browser.data_manage.manager.IGetIDataBackend;
import com.drarivik.browser.data_manage.manager.db_manager.IDataDbBackend;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.home.data.HomeShortcut;

import java.util.List;

public class QuickAccessProvider extends DataManagerBase implements IGetDateEvent, IGetIDataBackend {

    /**
     * Owns persistence. It is exposed to the data manager as the DB backend.
     */
    private QuickAccessHandler store;

    /**
     * Built with this provider. It filters items in refreshHome and is exposed as the data event
     * handler.
     */
    private QuickAccessDataLoader eventHandler;

    public QuickAccessProvider() {

        store = new QuickAccessHandler();
        eventHandler = new QuickAccessDataLoader(this);
    }

    /**
     * Uses replaceKeepingDeleted, unlike addItems and insertItemsToDb, and refreshes the home
     * screen when the count is positive.
     */
    public void insertItems(final List<HomeShortcut> items, final InsertCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                long ret = store.replaceKeepingDeleted(items);

                if (callback != null) {
                    callback.onInserted(ret);
                }

                if (ret > 0) {
                    // The refresh list is read through DataManager's registered provider with
                    // deleted rows excluded, so the home screen is rebuilt from the store rather
                    // than from the items passed in.
                    List<HomeShortcut> out = DataManager.getInstance().getQuickAccessProvider().getItems(false);
                    refreshHome(out);
                }
            }
        });
    }

    /**
     * Same queueing as insertItems but through replaceExcludingRecommend, and without a home
     * refresh.
     */
    public void addItems(final List<HomeShortcut> items, final InsertCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                long ret = store.replaceExcludingRecommend(items);

                if (callback != null) {
                    callback.onInserted(ret);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread with no callback and no refresh.
     */
    public long insertItemsToDb(List<HomeShortcut> items) {
        return store.replaceExcludingRecommend(items);
    }

    public List<HomeShortcut> getItems(boolean includeDeleted) {
        return store.queryAll(includeDeleted);
    }

    /**
     * Increments the visit count for url and reports the store's result.
     */
    public void incrementVisitCount(final String url, final UpdateCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                long ret = store.incrementVisitCount(url);

                if (callback != null) {
                    callback.onUpdated(ret);
                }
            }
        });
    }

    /**
     * insertItem and addItem both use addOrRestore. Only insertItem refreshes the home screen.
     */
    public void insertItem(final HomeShortcut item, final InsertCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                long ret = store.addOrRestore(item);

                if (callback != null) {
                    callback.onInserted(ret);
                }

                if (ret > 0) {
                    List<HomeShortcut> out = DataManager.getInstance().getQuickAccessProvider().getItems(false);
                    refreshHome(out);
                }
            }
        });
    }

    public void addItem(final HomeShortcut item, final InsertCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                long ret = store.addOrRestore(item);

                if (callback != null) {
                    callback.onInserted(ret);
                }
            }
        });
    }

    /**
     * No callback and no refresh. The result of the store call is discarded.
     */
    public void updateItemIcon(final String url, final String iconUrl, final Bitmap bitmap) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                store.updateIconAndBitmap(url, iconUrl, bitmap);
            }
        });
    }

    public void updateItemBgColor(final String url, final String color) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                store.updateBackgroundColor(url, color);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike the queued writes.
     */
    public long insertOrUpdate(String type, HomeShortcut recommend) {
        return store.updateByType(type, recommend);
    }

    /**
     * The soft flag is passed through to the store. A positive count refreshes the home screen.
     */
    public void deleteItem(final String url, final boolean soft, final DeleteCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                long ret = store.deleteByUrl(url, soft);

                // The callback may be null (promotion cleanup passes null). It sees the count
                // before any refresh runs.
                if (callback != null) {
                    callback.onDeleted(ret);
                }

                if (ret > 0) {
                    List<HomeShortcut> out = DataManager.getInstance().getQuickAccessProvider().getItems(false);
                    refreshHome(out);
                }
            }
        });
    }

    public void updateImage(final String url, final Bitmap bitmap, final UpdateCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                long ret = store.updateBitmap(url, bitmap);

                if (callback != null) {
                    callback.onUpdated(ret);
                }

                if (ret > 0) {
                    List<HomeShortcut> out = DataManager.getInstance().getQuickAccessProvider().getItems(false);
                    refreshHome(out);
                }
            }
        });
    }

    /**
     * Same store call as updateImage, but it never triggers a home refresh.
     */
    public void updateImageQuietly(final String url, final Bitmap bitmap, final UpdateCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                long ret = store.updateBitmap(url, bitmap);

                if (callback != null) {
                    callback.onUpdated(ret);
                }
            }
        });
    }

    /**
     * Reports the store's count but never refreshes the home screen.
     */
    public void updateItem(final String url, final HomeShortcut item, final UpdateCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                long ret = store.updateByUrl(url, item);

                if (callback != null) {
                    callback.onUpdated(ret);
                }
            }
        });
    }

    /**
     * Synchronous lookup by type.
     */
    public HomeShortcut getItem(String type) {
        return store.getByType(type);
    }

    /**
     * Synchronous. checkPromotionData uses it with "new_promote" and "new_other" and iterates the
     * returned list.
     */
    public List<HomeShortcut> getItemsByType(String type) {
        return store.listByType(type);
    }

    /**
     * Filters the list through the loader, wraps it in a HomeDataCache, and sends it to the engine
     * in a pooled Message whose what is 2317.
     */
    private void refreshHome(List<HomeShortcut> out) {
        out = eventHandler.removeInvalid(out);

        HomeDataCache cache = new HomeDataCache();
        cache.setShortcuts(out);
        Message message = Message.obtain();
        message.what = 2317;
        message.obj = cache;
        BrowserEngine.getInstance().sendEngineMessage(message);
    }

    public IDataEvent getDataEvent() {
        return eventHandler;
    }

    public IDataDbBackend getDbBackend() {
        return store;
    }

    /**
     * UpdateCallback, InsertCallback and DeleteCallback each receive the raw long result of the
     * store call.
     */
    public interface UpdateCallback {
        void onUpdated(long updateCount);
    }

    public interface InsertCallback {
        void onInserted(long updateCount);
    }

    public interface DeleteCallback {
        void onDeleted(long updateCount);
    }
}
