/*
 * Process-wide holder for the push init parameters. The first valid parameters are kept and any
 * later ones are ignored. Every getter returns null until that happens.
 */
package com.cmcm.push;

import com.cmcm.push.pushapi.PushInitParams;

/**
 *
 *<B>Description:</B>推送信息 <br>
 *
 */
public class PushInfoHolder {
	private static PushInfoHolder instance = null;
	
	private boolean registered = false;
	private PushInitParams pushInfo = null;
	
    private PushInfoHolder(){
    	
    }
    
	public synchronized static PushInfoHolder getInstance(){
		if (instance == null) {
			instance = new PushInfoHolder();
		}
		
		return instance;
	}
	
	public boolean isRegistered() {
		return registered;
	}
	
	/**
	 * Once a set is accepted, registration is fixed. Null or invalid parameters leave the holder
	 * unregistered, so a later call can still succeed.
	 */
	public void setPushInfo(PushInitParams pushInfo) {
		if (isRegistered()) {
			return;
		}
		if (pushInfo != null && pushInfo.isValid()) {
			this.pushInfo = pushInfo;
			this.registered = true;
		}		
	}
	
	public String getToken() {
		return pushInfo == null ? null : pushInfo.getToken();
	}
	
	public String getChannel() {
		return pushInfo == null ? null : pushInfo.getChannel();
	}
	
	public String getServerUrl() {
		return pushInfo == null ? null : pushInfo.getServerUrl();
	}

    public String getAppId() {
    	return pushInfo == null ? null : pushInfo.getAppId();
    }	
}
