/*
 * Gives data classes helpers that run work on the THREAD_DATA thread, inline when already on it
 * and posted otherwise, plus delayed posts, engine messages and the app context.
 */
package com.drarivik.browser.data_manage.manager;

import android.content.Context;
import android.os.Message;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.scheduling.ThreadManager;

public abstract class DataManagerBase extends DataHolder<Object> {

	/**
	 * Runs synchronously when the caller is already on the data thread; otherwise the runnable is
	 * queued and this returns at once.
	 */
	protected void runOnMainThread(Runnable runnable) {
		if(isOnMainThread()) {
			runnable.run();
		}
		else {
			ThreadManager.post(ThreadManager.THREAD_DATA, runnable);		
		}	
	}
	
	protected void postDelayed(Runnable runnable, long delay) {
		ThreadManager.postDelayed(ThreadManager.THREAD_DATA, runnable, delay);
	}
	
	/**
	 * Compares thread ids with the THREAD_DATA looper thread, not the Android UI thread.
	 */
	private boolean isOnMainThread() {
		return ThreadManager.getHandler(ThreadManager.THREAD_DATA).getLooper().getThread().getId()
				== Thread.currentThread().getId();
	}
	
	protected void sendMessage(int what, Object obj) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = obj;
		BrowserEngine.getInstance().sendEngineMessage(message);
	}
	
	protected Context getContext() {
		return BrowserEngine.getAppContext();
	}
}
