/*
 * Callbacks that UpdateHandlerBase invokes on its data thread after a check completes and after
 * new content is stored; each carries the update type.
 */
package com.drarivik.browser.data_manage.manager.update;

public interface INotifyUpdate {

	/*
	 * 检查完成
	 * */
	void onUpdateChecked(int type);
	
	/*
	 * 更新信息已经保存
	 * */
	void onUpdateSaved(int type);
}
