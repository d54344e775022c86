/*
 * GCM-backed reporter channel that PushManager drives. isReady and getReportTag read the stored
 * GCM registration id from GcmSdkHelper, and isReportNeeded adds the server-registered flag.
 * doReport starts GCM registration with the holder's token. setRegInfo and setMsgAction append
 * query strings to the URLs from PushUrls and post them with PostDownload through the base class
 * observers. onRegSucceeded and onRegFailed update the server-registered flag for TYPE_Reg
 * reports, and most methods read the context that setContext supplies.
 */
package com.cmcm.push.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.http.PostDownload;
import com.cmcm.push.AbstractPushReporter;
import com.cmcm.push.PushInfoHolder;
import com.cmcm.push.PushPreferences;
import com.cmcm.push.PushUrls;
import com.cmcm.push.gcm.sdk.GcmSdkHelper;

public class GcmPushService extends AbstractPushReporter {
	
	public GcmPushService(){
		appKey = null;
	}
	
	@Override
	public void setContext(Context context){
		super.setContext(context);
		// appKey mirrors the stored GCM registration id and is refreshed whenever a context is
		// set.
		appKey = GcmSdkHelper.getRegistrationId(this.context);
	}
	
	@Override
	public void doReport(){
		GcmLogger.getInstance().log("register -start");
		
		PushInfoHolder holder = PushInfoHolder.getInstance();
		if(holder == null) return;
		// The holder's token is passed to registration as a single-element array; with no token
		// nothing is attempted.
		if(holder.getToken() == null) return;
		try {
			// Any exception from the device check, the manifest check or the register call is
			// logged and ends the attempt.
			GcmSdkHelper.checkDevice(this.context);
			GcmSdkHelper.checkManifest(this.context);
			GcmSdkHelper.register(this.context, new String[]{holder.getToken()});
		} catch (Exception e) {
			GcmLogger.getInstance().log("register -exception:" + e.getMessage());
			return;
		}
		
		GcmLogger.getInstance().log("register -end");
	}

	@Override
	public boolean isReady(){
		return !TextUtils.isEmpty(GcmSdkHelper.getRegistrationId(this.context));
	}
	
	@Override
	public boolean isReportNeeded(){
		boolean superRet = super.isReportNeeded();
		
		boolean isRegistered = GcmSdkHelper.isRegisteredOnServer(this.context);
		// A report is needed when the base class says so or when the server has not confirmed this
		// registration, for example after onRegFailed cleared the flag.
		return superRet || (!isRegistered);
	}
	
	@Override
	public String getReportTag(){
		return GcmSdkHelper.getRegistrationId(this.context);
	}
	
	@Override
	public boolean setRegInfo(ReportType regType, String regId){
		GcmLogger.getInstance().log("gcm report reg id");
		
		// The base call runs first, then the report is built and posted; its boolean is the send
		// result that PushManager retries on.
		super.setRegInfo(regType, regId);
		
		return buildRegIdReport(regType, regId);
	}
	
	@Override
	public boolean setMsgAction(String pushId, int actionId){		
		GcmLogger.getInstance().log("onReportMsgAction");
		
		super.setMsgAction(pushId, actionId);
		
        return buildActionReport(pushId, actionId);
    }
    
	@Override
    protected void onRegSucceeded(ReportType type, String regId){
		if(type != null){
			if(type == ReportType.TYPE_Reg){
				// Only registration reports mark the device as registered and record the report
				// time; other types change nothing.
				GcmSdkHelper.setRegisteredOnServer(context, true);
				storeRegTime(regId);
				saveParams();
			}
		}
	}
	
	@Override
	protected void onRegFailed(ReportType type, String regId){
		if(type != null){
			if(type == ReportType.TYPE_Reg){
				GcmSdkHelper.setRegisteredOnServer(context, false);
			}
		}
	}
	
	@Override
	protected void onMsgActionSucceeded(int actionId, String pushId){
		
	}
	
	@Override
	protected void onMsgActionFailed(int actionId, String pushId){
	}
	
	public void storeRegTime(String regid){
		GcmLogger.getInstance().log("gcm storeRegId");
		
		if(context != null){
			PushPreferences prefs = PushPreferences.getInstance(context);
		    if(prefs != null){
				// The time is kept in seconds, in lastReportTime and in preferences, and becomes
				// the regtime value of the next registration report.
				lastReportTime = System.currentTimeMillis() / 1000;
				prefs.setRegTime(lastReportTime);
		    }
		}
	}
	
	/**
	 * Returns true when there is nothing to send: a type other than TYPE_Reg, or no new or saved
	 * id. Example: new "B", saved "A", time 1700 gives "&regid=B&oregid=A&regtime=1700".
	 */
	private boolean buildRegIdReport(ReportType type, String regId){
		if(type == null) return true;
		if(type != ReportType.TYPE_Reg) return true;
		
		PushPreferences prefs = PushPreferences.getInstance(context);
		String savedRegid = null;
		if(prefs != null){
			savedRegid = prefs.getRegId();
		}
		
		if(TextUtils.isEmpty(regId) && TextUtils.isEmpty(savedRegid)) return true;
		
		PushInfoHolder holder = PushInfoHolder.getInstance();
		// A missing holder gives false, a failed send, unlike the early true returns above.
		if(holder == null) return false;
		
		String strUrl = PushUrls.buildRegParams(context);
		
		StringBuilder param = new StringBuilder();
		
		if(!TextUtils.isEmpty(regId)){
			param.append("&regid=").append(regId);
			GcmLogger.getInstance().log("gcm report to server reg id:" + regId);
		}		
		
		if(!TextUtils.isEmpty(savedRegid)){
			// The saved id is sent as oregid only when it differs from the new id; with no new id
			// it is always sent.
			if(!savedRegid.equals(regId)){
				param.append("&oregid=").append(savedRegid);
				GcmLogger.getInstance().log("gcm report to server old reg id:" + savedRegid);
			}
		}
		
		// Without preferences, regtime is sent as 0.
		long regTime = prefs != null? prefs.getRegTime(): 0;
		
		param.append("&regtime=").append(regTime);
		strUrl += param.toString(); 
		
		PostDownload download = new PostDownload();
		// Registration reports post to the holder's channel value with regObserver, whereas action
		// reports use getServerUrl with msgObserver.
		boolean result = download.execute(holder.getChannel(), null, regObserver, strUrl);
				
		return result;
	}
	
	private boolean buildActionReport(String pushId, int actionId){
		// A non-positive action, a missing current GCM id or a missing push id counts as nothing
		// to send and returns true.
		if(actionId <= 0) return true;
		String regId = getReportTag();
		if(TextUtils.isEmpty(regId) || TextUtils.isEmpty(pushId)) return true;
		
		PushInfoHolder holder = PushInfoHolder.getInstance();
		if(holder == null) return false;
		
		String strUrl = PushUrls.buildActionParams(context);
			
		StringBuilder param = new StringBuilder();
		
		// Example: regid R, push id 42 and action 1 append "&regid=R&pushid=42&action=1".
		param.append("&regid=").append(regId);
		param.append("&pushid=").append(pushId);
		param.append("&action=").append(actionId);
		
		strUrl += param.toString(); 
		
		PostDownload download = new PostDownload();
		boolean result = true;

		result = download.execute(holder.getServerUrl(), null, msgObserver, strUrl);
		
		return result;
	}
}
