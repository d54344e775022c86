package com.drarivik.browser.data_manage.manager;

/**
 * Completion callback for startUpdate. Only success true leads to the stored version being
 * recorded.
 */
public interface IDataUpdateComplete {
	/**
	 * 更新完毕后调用
	 * @param type
	 * @param success 是否成功
	 */
	public void onUpdateResult(int type, boolean success);
}
