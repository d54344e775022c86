package com.drarivik.download_refactor.netstatus_manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the connectivity broadcasts and tells its listeners when the kind of connection
 * (none, Wi-Fi, mobile) changes.
 */
public class NetworkStatusMonitor {

    public interface INetworkStatusListener {
        void onNetworkStatusChanged(boolean wifiConnected, boolean mobileConnected);
    }

    private static NetworkStatusMonitor instance;

    private Context context;
    private final List<INetworkStatusListener> listeners = new ArrayList<INetworkStatusListener>();
    private boolean wifiConnected;
    private boolean mobileConnected;

    public static synchronized NetworkStatusMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkStatusMonitor();
        }
        return instance;
    }

    /** Registers once; the broadcasts are handled on handler's thread. */
    public synchronized void init(Context context, Handler handler) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        refresh();
        this.context.registerReceiver(new BroadcastReceiver() {
            private boolean notifiedWifi = wifiConnected;
            private boolean notifiedMobile = mobileConnected;

            @Override
            public void onReceive(Context c, Intent intent) {
                boolean changed;
                synchronized (NetworkStatusMonitor.this) {
                    refresh();
                    changed = notifiedWifi != wifiConnected || notifiedMobile != mobileConnected;
                    notifiedWifi = wifiConnected;
                    notifiedMobile = mobileConnected;
                }
                if (changed) {
                    notifyListeners();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handler);
    }

    public synchronized void addListener(INetworkStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized boolean isWifiConnected() {
        refresh();
        return wifiConnected;
    }

    public synchronized boolean isMobileConnected() {
        refresh();
        return mobileConnected;
    }

    public synchronized boolean isNetworkUnavailable() {
        refresh();
        return !wifiConnected && !mobileConnected;
    }

    private void refresh() {
        NetworkInfo info = null;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        }
        boolean connected = info != null && info.isConnected();
        wifiConnected = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        mobileConnected = connected && !wifiConnected;
    }

    private void notifyListeners() {
        List<INetworkStatusListener> copy;
        boolean wifi;
        boolean mobile;
        synchronized (this) {
            copy = new ArrayList<INetworkStatusListener>(listeners);
            wifi = wifiConnected;
            mobile = mobileConnected;
        }
        for (INetworkStatusListener listener : copy) {
            listener.onNetworkStatusChanged(wifi, mobile);
        }
    }
}
