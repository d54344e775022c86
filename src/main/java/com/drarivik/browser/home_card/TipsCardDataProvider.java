/*
 * Ties the tips-card table and its event handler to the data-manager base. The constructor builds
 * one TipsCardTable as the database backend and one TipsCardEventHandler that holds a reference
 * back to this provider. query reads all rows inside a Runnable passed to runOnMainThread and
 * hands the list to the callback; insert writes directly on the caller's thread.
 */
package com.drarivik.browser.home_card;

import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IGetDateEvent;
import com.drarivik.browser.data_manage.manager.IGetIDataBackend;
import com.drarivik.browser.data_manage.manager.db_manager.IDataDbBackend;

import java.util.List;

public class TipsCardDataProvider extends DataManagerBase implements IGetDateEvent,
        IGetIDataBackend {

    private TipsCardTable table;
    private TipsCardEventHandler dataEvent;

    public TipsCardDataProvider() {
        table = new TipsCardTable();
        dataEvent = new TipsCardEventHandler(this);
    }

    public void query(final QueryCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List<TipsCardUtil.TipsCardItem> list = table.queryAll();
                if (callback != null) {
                    callback.onResult(list);
                }
            }
        });
    }

    /**
     * insertAll asserts the main thread and returns -1 on failure.
     */
    public long insert(List<TipsCardUtil.TipsCardItem> list) {
        return table.insertAll(list);
    }

    public IDataEvent getDataEvent() {
        return dataEvent;
    }

    public IDataDbBackend getDbBackend() {
        return table;
    }


    public interface QueryCallback {
        void onResult(List<TipsCardUtil.TipsCardItem> list);
    }
}
