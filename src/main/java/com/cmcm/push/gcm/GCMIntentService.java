/*
 * GCM intent service that receives callbacks from its base class and routes them into the push
 * module. A new registration id is reported to the server on an AsyncTask through
 * PushManager.reportRegId. Unregistration is passed to GcmSdkHelper only when the device is marked
 * as registered on the server. Each incoming message with extras is handled on its own
 * MessageThread. All those threads share one static partial wake lock, created lazily under
 * wakeLockLock, so the CPU stays awake while GcmMessageReceiver parses and dispatches the message.
 */
package com.cmcm.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.cmcm.push.AbstractPushReporter;
import com.cmcm.push.PushManager;
import com.cmcm.push.gcm.sdk.GCMBaseIntentService;
import com.cmcm.push.gcm.sdk.GcmSdkHelper;

public class GCMIntentService extends GCMBaseIntentService {
	private static final Object wakeLockLock = new Object();
    /**
     * The {@link PowerManager.WakeLock} held while a message is handled.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Holds the running registration report until its onPostExecute clears it.
     */
    AsyncTask<Void, Void, Void> registerTask;
    
    public GCMIntentService(){
    	super("GCMIntentService");
    }
    
	@Override
	public void onCreate() {	
		GcmLogger.getInstance().log("GCM Service onCreate.");
		
		super.onCreate();
	}
	
    @Override
    public void onStart(Intent intent, int startId) {
    	GcmLogger.getInstance().log("GCM Service onStart.");
    	super.onStart(intent, startId);
    }
    
	@Override
	public void onDestroy() {		
		GcmLogger.getInstance().log("GCM Service onDestroy.");
		
		super.onDestroy();
	}

	/**
	 * Handles one message away from the service's callback thread, holding the wake lock for the
	 * whole dispatch.
	 */
	private class MessageThread extends Thread{
		private Context context = null;
		private Bundle extras = null;
		
		public MessageThread(String threadName, Context context, Bundle extras){
			super(threadName);
			this.context = context;
			this.extras = extras;
		}
		
		@Override
		public void run(){
			GcmLogger.getInstance().log("GCM Service running.");
			
			// A missing context or bundle ends the thread before the wake lock is taken, so no
			// release is needed.
			if (this.context == null) return;
			if (this.extras == null) return;

            try {
                // Acquire the wake lock to keep the CPU awake while this
                // message is being handled. It is released at the end.
                synchronized (wakeLockLock) {
                    // The lock is created once and reused by every thread. Android wake locks are
                    // reference counted by default, so each thread's acquire is matched by its own
                    // release.
                    if (wakeLock == null) {
                        PowerManager pm = (PowerManager) this.context
                                .getSystemService(Context.POWER_SERVICE);
                        wakeLock = pm.newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK, "GCM_LIB");
                    }
                }
                
                GcmLogger.getInstance().log("Acquiring wakelock");

                // The lock is acquired outside the synchronized block; the finally below releases
                // it after dispatch ends, whether dispatch returned or threw.
                wakeLock.acquire();
              
				if (extras != null) {
					GcmMessageReceiver receiver = new GcmMessageReceiver();
					receiver.dispatchMessage(this.extras);
				}
            } catch (Exception e) {
            	GcmLogger.getInstance().log("GCM message dispatch failed: " + e);
            } finally {
            	synchronized (wakeLockLock) {
                    if (wakeLock != null) {
                    	GcmLogger.getInstance().log("Releasing wakelock");
                        wakeLock.release();
                    } else {
                    	GcmLogger.getInstance().log("Wakelock reference is null");
                    }
                }
            }
		}
	}
  
    @Override
    protected void onRegistered(final Context context, final String registrationId) {
    	if(!TextUtils.isEmpty(registrationId)){
    		GcmLogger.getInstance().log("reg id:" + registrationId);
    		// reportRegId blocks on network posts, so it runs on a background thread, and the
    		// service keeps the task reference until the task finishes.
    		GCMIntentService.this.registerTask = (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(
                        Void... params) {
                	PushManager.getInstance().reportRegId(context, AbstractPushReporter.ReportType.TYPE_Reg, registrationId);
                    return null;
                }

                @Override
                protected void onPostExecute(
                        Void result) {
                	clearRegisterTask();
                }

                private void clearRegisterTask() {
                	GCMIntentService.this.registerTask = null;
                }
            });
    		GCMIntentService.this.registerTask.execute(null, null, null);    		
    	}else{
    		GcmLogger.getInstance().log("reg id: null");
    	}
    }
    
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Unregistration is handled only when the device was recorded as registered on the server;
		// otherwise the callback is logged and dropped.
		if(GcmSdkHelper.isRegisteredOnServer(context)){
			GcmLogger.getInstance().log("unregister callback.");
			
			GcmSdkHelper.handleUnregistered(context, registrationId);
			
		}else{
			GcmLogger.getInstance().log("Ignoring unregister callback");
		}			
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		GcmLogger.getInstance().log("onMessage callback.");
		if(intent != null){
			Bundle extras = intent.getExtras();
			if(extras != null){
				// Each message gets its own thread, so several messages can be dispatched at once;
				// messages without extras are dropped.
				MessageThread msgThread = new GCMIntentService.MessageThread("GCMServiceThread", context, extras);
				msgThread.start();
			}
		}
	}

	/**
	 * Notices of deleted messages are ignored.
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {			
	}

	@Override
	public void onError(Context context, String errorId) {			
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
}
