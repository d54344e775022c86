/*
 * Receives network change broadcasts, looks up the active network on each one and passes it to
 * every registered listener. Listeners are kept in a static list shared by all receiver instances.
 * Registering and notifying both synchronize on the same static lock. The NetworkInfo passed on is
 * null when the context is null or no network is active.
 */
package com.news.base.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateObserver extends BroadcastReceiver {
	
	private static Integer[] lock = new Integer[0];
	private static NetworkStateObserver instance = null;
	private static List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();
	
	public static interface NetworkStateListener{
		public void onNetworkStateChanged(NetworkInfo networkInfo);
	}
	
	/**
	 * 获取当前活动的网络信息，context 为空时返回 null
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context){
		if(context == null)
			return null;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return mConnectivityManager.getActiveNetworkInfo();
        
	}
	
	public static void addListener(NetworkStateListener listener) {
		synchronized (lock) {
			listeners.add(listener);
		}
	}

	private void notifyListeners(NetworkInfo networkInfo) {
		synchronized (lock) {
			// Callbacks run synchronously inside onReceive while the lock is held, and null
			// entries in the list are skipped.
			for (NetworkStateListener listener : listeners) {
				if (listener != null) {
					listener.onNetworkStateChanged(networkInfo);
				}
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("NetworkStateObserver", "Network status changed.");
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
	    Logger.log("NetworkStateObserver", "networkInfo:"+networkInfo);
	    
	    notifyListeners(networkInfo);
	}

}
