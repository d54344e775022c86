/*
 * Sends debug messages under one fixed tag, but only when PushManager has a push service whose
 * isEnabled returns true. Otherwise the messages are dropped.
 */
package com.cmcm.push;

import android.util.Log;

import com.cmcm.push.pushapi.IPushService;

/**
 *
 *<B>Description:</B>日志 <br>
 *
 */
public class PushLogger {
	private static PushLogger instance = null;
	
	long startTime = 0;
	
	private PushLogger() {
		startTime = System.currentTimeMillis() / 1000;
	}
	
	public static PushLogger getInstance(){
		if (instance == null) {
			instance = new PushLogger();
		}
		return instance;
	}
	
	public void log(String message) {
		PushManager manager = PushManager.getInstance();
		if (manager != null) {
			IPushService service = manager.getPushService();
			if (service != null && service.isEnabled()) {
				Log.d("CMPushLog", message);
			}
		}
	}
}
