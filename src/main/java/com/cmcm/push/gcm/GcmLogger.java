/*
 * Lazily created logger singleton that writes to logcat under the tag GCMLog only while the push
 * service reports itself enabled; calling log also creates PushManager if it does not exist yet.
 */
package com.cmcm.push.gcm;

import android.util.Log;

import com.cmcm.push.PushManager;
import com.cmcm.push.pushapi.IPushService;

public class GcmLogger {
	private static GcmLogger instance = null;
	
	long startTime = 0;
	
	private GcmLogger(){
		startTime = System.currentTimeMillis() / 1000;
	}
	
	public static GcmLogger getInstance(){
		if(instance == null){
			instance = new GcmLogger();
		}
		return instance;
	}

	public void log(String message){
		PushManager push = PushManager.getInstance();
		if (push != null){
			IPushService service = push.getPushService();
			if(service != null && service.isEnabled()){
				Log.d("GCMLog", message);
			}
		}
	}
}
