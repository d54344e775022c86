/*
 * Hands a runnable to BackgroundExecutor, not the THREAD_DATA handler.
 */
package com.drarivik.browser.data_manage.manager;

import com.drarivik.browser.utils.BackgroundExecutor;

public class DataThreadHelper {
	public static void post(Runnable r) {
		BackgroundExecutor.execute(r);
	}
}
