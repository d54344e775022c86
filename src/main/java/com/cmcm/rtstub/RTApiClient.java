/*
 * Keeps one process-wide handle to a remote ICMRTApi service and forwards queries to it. The
 * ServiceConnection sets service when the binder arrives and clears it on disconnect. isConnected
 * tests that field, and the query methods return a default instead of calling through while it is
 * null.
 */
package com.cmcm.rtstub;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class RTApiClient {
	private static RTApiClient instance = new RTApiClient();
	
	private ICMRTApi service;
	private Boolean connecting = false;
	
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			connecting = false;
			Log.d("RTApi", "onServiceConnected");
			service = ICMRTApi.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			connecting = false;
		}
		
	};
	
	private RTApiClient() {
		
	}
	
	public static RTApiClient getInstance() {
		return instance;
	}
	
	public interface RTApiControl {
		
	}
	
	/**
	 * Returns false when disconnected or when the remote call throws a RemoteException or
	 * SecurityException; those failures are only printed.
	 */
	public boolean isRunning() {
		boolean ret = false;
		
		if(this.isConnected()) {
			try {
				ret = service.isRunning();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns null, not an empty list, when disconnected or when the remote call fails.
	 */
	public List<RTRunningAppProcessInfo> getRunningProcesses() {
		List<RTRunningAppProcessInfo> ret = null;
		
		if(this.isConnected()) {
			try {
				ret = service.getRunningAppProcesses();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	public boolean isConnected() {
		return service != null;
	}
}
