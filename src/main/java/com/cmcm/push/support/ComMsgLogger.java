/*
 * Lazily created logger singleton for the common-message download code. It writes to logcat under
 * the tag ComMsg only while the push service reports itself enabled, and creates PushManager on
 * first use if needed.
 */
package com.cmcm.push.support;

import android.util.Log;

import com.cmcm.push.PushManager;
import com.cmcm.push.pushapi.IPushService;

public class ComMsgLogger {
	private static ComMsgLogger instance = null;
	
	long startTime = 0;
	
	private ComMsgLogger(){
		startTime = System.currentTimeMillis() / 1000;
	}
	
	public static ComMsgLogger getInstance(){
		if(instance == null){
			instance = new ComMsgLogger();
		}
		return instance;
	}

	public void log(String message){
		PushManager push = PushManager.getInstance();
		if (push != null){
			IPushService service = push.getPushService();
			if(service != null && service.isEnabled()){
				Log.d("ComMsg", message);
			}
		}
	}
}
