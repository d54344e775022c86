/*
 * Central singleton for push reporting. getInstance builds it once with a GCM reporter channel and
 * the push service, and init later supplies the Android context and push parameters. doReport
 * decides whether the device must still register with GCM or must send its registration id to the
 * server. reportRegId and reportAction perform the blocking reports through the channel. Both
 * treat missing input, an unregistered holder or a skipped report as success by returning true, so
 * false only ever comes from the channel's send.
 */
package com.cmcm.push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cmcm.push.gcm.GcmPushService;
import com.cmcm.push.pushapi.IPushService;
import com.cmcm.push.pushapi.PushInitParams;
import com.cmcm.push.pushapi.PushServiceImpl;

public class PushManager {
	private static PushManager instance = null;	
	private AbstractPushReporter channel = null;	
	private Context context = null;	
	private IPushService pushService = null;
	
	public synchronized static PushManager getInstance(){
		if(instance == null){
			instance = new PushManager();
			// The channel is created without a context; init, or the first report, hands it one.
			instance.channel = new GcmPushService();
			instance.getPushService();
		}
		return instance;
	}
	
	public void init(Context context, PushInitParams info){
		if(context == null || info == null) return;
		
		this.context = context;
		PushInfoHolder holder = PushInfoHolder.getInstance();
		
		boolean bChanged = info.isChanged();
		// Holder data is replaced only when the parameters say they changed, so an unchanged
		// object keeps the earlier settings.
		if(bChanged){
			holder.setPushInfo(info);
		}		
		
		if (instance != null) {
			// The channel's setContext also reloads its stored GCM registration id.
			if (instance.channel != null) {
				instance.channel.setContext(context);
			}
		}
	}
	
	public synchronized IPushService getPushService(){
		if(pushService == null){
			pushService = new PushServiceImpl();
		}
		return pushService;
	}

	public Context getContext(){
		return this.context;
	}
		
	public void doReport(){
		PushInfoHolder holder = PushInfoHolder.getInstance();
		if(holder == null) return;
		
		if(!holder.isRegistered()){
			return;
		}
		
		// Without a GCM registration id the channel starts registration instead. The id that
		// results reaches reportRegId through GCMIntentService.onRegistered, not through this
		// method.
		if(!channel.isReady()){
			channel.doReport();	
			return;
		}
		
		boolean bRegChanged = channel.isReportNeeded();
		if(!bRegChanged) return;
		
		PushLogger.getInstance().log("need report registed id to server.");
		(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(
                    Void... params) {
            	reportRegId(getContext(), AbstractPushReporter.ReportType.TYPE_Reg, channel.getReportTag());
                return null;
            }

            @Override
            protected void onPostExecute(
                    Void result) {
            }
        }).execute(null, null, null);
	}

	public synchronized boolean reportRegId(Context context, AbstractPushReporter.ReportType regType, String regId){
		if (context == null || regType == null || TextUtils.isEmpty(regId)) return true;
		
		PushInfoHolder holder = PushInfoHolder.getInstance();
		if(holder == null) return true;
		if(!holder.isRegistered()) return true;
		
		PushLogger.getInstance().log("registering device (regId = " + regId + ")");	
		
		boolean result = false;
	    // Up to two sends. An exception counts as a failed attempt, and the first true result
	    // returns at once.
	    final int MAX_ATTEMPTS = 2;
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            PushLogger.getInstance().log("Attempt #" + i + " to report");
            try {
            	if(channel.getContext() == null){
            		channel.setContext(context);
            	}
            	result = channel.setRegInfo(regType, regId);
            	PushLogger.getInstance().log("report2ServerIds ret = " + result);
                if (result) {
                    return true;
                }
            } catch (Exception e) {
            	result = false;
            }
        }
		return result;
	}	
		
	public synchronized boolean reportAction(Context context, String pushId, int actionId, int priority){
		if(TextUtils.isEmpty(pushId) || context == null || priority <= 0){
			return true;
		}
		
		PushInfoHolder holder = PushInfoHolder.getInstance();
		if(holder == null) return true;
		if(!holder.isRegistered()) return true;
		
		// random is 0 to 99, so priority 30 reports only when random is 0..30, about 31 calls in
		// 100; priority 99 or more always reports. A sampled-out report still returns true.
		int random = (int)(Math.random() * 100);
		if(priority < random){
			return true;
		}
		
		PushLogger.getInstance().log("report action");	
		
		boolean result = false;
	    // Actions get a single attempt, unlike the two used for registration ids.
	    final int MAX_ATTEMPTS = 1;
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            PushLogger.getInstance().log("Attempt #" + i + " to report");            
            try {
            	if(channel.getContext() == null){
            		channel.setContext(context);
            	}
            	result = channel.setMsgAction(pushId, actionId);
            	PushLogger.getInstance().log("report2ServerAction ret = " + result);
                if (result) {
                    return true;
                }
            } catch (Exception e) {
            	result = false;
            }
        }
		return result;
	}	
}
