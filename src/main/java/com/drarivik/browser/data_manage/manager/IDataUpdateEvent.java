package com.drarivik.browser.data_manage.manager;

/**
 * Update side of an event. startUpdate gets the stored file path for the event's type.
 */
public interface IDataUpdateEvent {
	/**
	 * 开始更新的入口
	 * @param path
	 * @param handler 更新完毕后的回调
	 */
	public void startUpdate(String path, IDataUpdateComplete handler);
	
	/**
	 * 服务器告知需要清楚数据
	 */
	public void onDataCleared();
}
