/*
 * Front for the recommended-site data. It owns the table and the event handler, hands table reads
 * and writes to runOnMainThread, and returns results through callbacks. queryAndNotify goes
 * through the event handler so the asset fallback and the home cache update apply, while
 * queryAsync reads the table alone. postUpdate wraps a list in a fresh HomeDataCache and sends it
 * as a message.
 */
package com.drarivik.browser.data_manage.provider.recommend;

import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IGetDateEvent;
import com.drarivik.browser.data_manage.manager.IGetIDataBackend;
import com.drarivik.browser.data_manage.manager.db_manager.IDataDbBackend;
import com.drarivik.browser.home.data.HomeDataCache;

import java.util.List;

public class RecommendDataProvider extends DataManagerBase implements
		IGetDateEvent, IGetIDataBackend {

	// 数据库
	private RecommendDbTable table = new RecommendDbTable();

	/**
	 * Built with this provider, which also becomes the static provider the handler class uses.
	 */
	private RecommendDataEvent eventHandler = new RecommendDataEvent(this);

	public static interface InsertCallback {
		public void onInserted(long itemid);
	}

	public void insertAsync(final List<RecommandUtil.RecommendItem> items,
			final InsertCallback callback) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				long id = table.insertItems(items);
				if (callback != null) {
					callback.onInserted(id);
				}
			}
		});
	}

	/**
	 * Synchronous variant; insertItems calls assertMainThread, so this direct call is meant to run
	 * on the main thread.
	 */
	public long insert(List<RecommandUtil.RecommendItem> items) {
		return table.insertItems(items);
	}

	public static interface QueryCallback {
		public void onResult(List<RecommandUtil.RecommendItem> items);
	}

	public void queryAsync(final QueryCallback callback) {
		runOnMainThread(new Runnable() {
			public void run() {
				List<RecommandUtil.RecommendItem> items = table.queryItems();
				if (callback != null) {
					callback.onResult(items);
				}
			};
		});
	}

	public void queryAndNotify(final QueryCallback callback) {
		runOnMainThread(new Runnable() {
			public void run() {
				eventHandler.queryItems(callback);
			};
		});
	}

	/**
	 * 通知页面更新数据
	 * 
	 * @param items
	 */
	public void postUpdate(List<RecommandUtil.RecommendItem> items) {

		HomeDataCache cache = new HomeDataCache();
		cache.setRecommendItems(items);

		sendMessage(2316, cache);
	}

	public IDataEvent getDataEvent() {
		return eventHandler;
	}

	public IDataDbBackend getTable() {
		return table;
	}

}
