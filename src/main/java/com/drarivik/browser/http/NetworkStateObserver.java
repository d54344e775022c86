/*
 * Watches Android connectivity broadcasts and forwards the active NetworkInfo to registered
 * listeners. register creates the shared dispatcher and at most one receiver for
 * CONNECTIVITY_ACTION; each broadcast is passed to the ThreadManager data thread, which looks up
 * the active network and dispatches it to every listener. Listeners can only be added while a
 * dispatcher exists, so register must run first, and unregister clears and drops the dispatcher
 * before unregistering the receiver. Static helpers report the active network and whether it is
 * Wi-Fi, Bluetooth or Ethernet.
 */
package com.drarivik.browser.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserLog;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkStateObserver extends BroadcastReceiver {
	private static NetworkStateObserver receiver = null;

	private static ListenerDispatcher dispatcher = null;

    @Override
    public void onReceive(final Context context, Intent intent) {
		// The lookup and every listener callback run on the data thread rather than on the thread
		// that delivers the broadcast.
		ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
			public void run() {
				BrowserLog.debug("NetworkStateObserver", "Network status changed");
				NetworkInfo networkInfo = NetworkStateObserver
						.getActiveNetworkInfo(context);
				notifyNetworkChanged(networkInfo);
				BrowserLog.debug("NetworkStateObserver", "networkInfo:" + networkInfo);
			}
		});
    }

	public static void addListener(NetworkStateListener listener) {
		synchronized (NetworkStateObserver.class) {
			// Before register or after unregister the dispatcher is null, so the listener is
			// dropped without notice.
			if (null != dispatcher && listener != null) {
				dispatcher.addListener(listener);
			}
		}
	}

	public static void removeListener(NetworkStateListener listener) {
		synchronized (NetworkStateObserver.class) {
			if (null != dispatcher && listener != null) {
				dispatcher.removeListener(listener);
			}
		}
	}

	public static void clearListeners() {
		synchronized (NetworkStateObserver.class) {
			if (null != dispatcher) {
				dispatcher.clear();
				// With the dispatcher gone, later addListener calls are ignored until register
				// creates a new one.
				dispatcher = null;
			}
		}
	}

	private void notifyNetworkChanged(NetworkInfo info) {
		// Dispatch runs under the class lock, so register, unregister and listener changes from
		// other threads wait until every listener returns.
		synchronized (NetworkStateObserver.class) {
			if(dispatcher != null) {
				dispatcher.dispatch(info);
			}
		}
	}

	public static void register(Context context) {
		if (context == null) {
			return;
		}

		synchronized (NetworkStateObserver.class) {
			if (null == dispatcher) {
				dispatcher = new ListenerDispatcher();
			}
			// The receiver is registered on the context given here, and unregister passes its own
			// context to unregisterReceiver.
			if (null == receiver) {
				IntentFilter filter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				receiver = new NetworkStateObserver();
				context.registerReceiver(receiver, filter);
			}
		}
	}

	public static void unregister(Context context) {
		if (context == null) {
			return;
		}

		// Listeners are cleared even when no receiver was registered.
		clearListeners();

		if (null != receiver) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		try {
			// A missing method is swallowed and gives null, as does having no active network.
			info = manager.getActiveNetworkInfo();
		} catch (NoSuchMethodError e) {
		    ;
		}
		return info;
	}

    public static boolean isOnWifiLikeNetwork(Context context) {
    	return isWifiLikeType(getActiveNetworkInfo(context));
    }

	/**
	 * Only Wi-Fi, Bluetooth and Ethernet count; for example a mobile network or a null info gives
	 * false.
	 */
	public static boolean isWifiLikeType(NetworkInfo networkInfo) {
		boolean result = false;
		if (networkInfo != null) {
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI:
				case ConnectivityManager.TYPE_BLUETOOTH:
				case ConnectivityManager.TYPE_ETHERNET:
					result = true;
					break;
	
				default:
					break;
			}
		}
		return result;
	}

	public interface NetworkStateListener {
		/** Called when the network state changed. */
		void onNetworkChanged(NetworkInfo info);
	}

	private static final class ListenerDispatcher {
		private CopyOnWriteArrayList<NetworkStateListener> listeners = new CopyOnWriteArrayList<NetworkStateListener>();

		public ListenerDispatcher() {
		}

		public void addListener(NetworkStateListener listener) {
			if (null == listener) {
				return;
			}
			// Duplicates are ignored, so each listener is called once per change.
			if (listeners.contains(listener)) {
				return;
			}
			listeners.add(listener);
		}

		public void removeListener(NetworkStateListener listener) {
			if (null == listener) {
				return;
			}
			if (listeners.size() <= 0) {
				return;
			}
			listeners.remove(listener);
		}

		public void clear() {
			if (listeners.size() <= 0) {
				return;
			}
			listeners.clear();
		}

		public void dispatch(NetworkInfo info) {
			if (listeners.size() <= 0) {
				return;
			}

			// CopyOnWriteArrayList iterates over a snapshot; the contains check skips listeners
			// removed while the loop runs.
			for (NetworkStateListener listener : listeners) {
				if(listener != null && listeners.contains(listener)) {
					listener.onNetworkChanged(info);
				}
			}
		}
	}
}
