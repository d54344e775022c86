package com.drarivik.browser.data_manage.manager;

/**
 * Startup side of an event. DataEventManager splits its calls into two passes by isReady.
 */
public interface IDataStarupEvent{
	/**
	 * 处理指定路径的数据文件
	 * @param path
	 * @return 是否成功
	 */
	public boolean processFile(String path);
	
	/**
	 * 返回是否已经准备好了
	 * @return true（准备好了），false（没准备好）
	 */
	public boolean isReady();
	
	/**
	 * 启动后第一次调用的方法
	 */
	public void applyData();
}
