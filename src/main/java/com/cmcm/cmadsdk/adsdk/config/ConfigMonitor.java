/*
 * Process-wide singleton that arms a repeating four-hour broadcast alarm and, when the broadcast
 * arrives, asks RequestConfig to refresh. start registers the receiver and schedules the alarm
 * only on its first call; later calls are ignored even with a different URL. The receiver
 * throttles refreshes through lastRefreshTime, which it alone updates.
 */
package com.cmcm.cmadsdk.adsdk.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ConfigMonitor {

	private String configUrl;
	private Context context;
	private long lastRefreshTime;
	private ConfigMonitorReceiver receiver;
	private PendingIntent alarmIntent;
	private boolean started = false;
	private static ConfigMonitor instance = null;

    /**
     * The first caller's context is kept for the life of the singleton; contexts passed later are
     * ignored.
     */
    public static synchronized ConfigMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigMonitor(context);
        }
        return instance;
    }

	private ConfigMonitor(Context context) {
		this.context = context;
	}

	public synchronized void start(String cfgUrl) {
		if (!started) {
			this.configUrl = cfgUrl;
			// started is set before the try, so a failure below still makes every later start call
			// a no-op.
			started = true;
			try {
				if (receiver == null) {
					receiver = new ConfigMonitorReceiver();
				}
				IntentFilter iFilter = new IntentFilter();
				iFilter.addAction("com.cmcm.cmadsdk.ConfigMonitor_Action");
				context.getApplicationContext().registerReceiver(receiver,
						iFilter);
				
				Intent broadcastIntent = new Intent();
				// The intent uses the same action the receiver filters on, which is how the
				// alarm's broadcast reaches it.
				broadcastIntent.setAction("com.cmcm.cmadsdk.ConfigMonitor_Action");
				if (alarmIntent == null) {
					alarmIntent = PendingIntent.getBroadcast(context,
							0, broadcastIntent, 0);
				}
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// RTC does not wake the device. The alarm first fires 14,400,000 ms (four hours)
				// from now and repeats at the same interval.
				alarmManager.setRepeating(AlarmManager.RTC,
						System.currentTimeMillis() + 4 * 3600 * 1000,
						4 * 3600 * 1000, alarmIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class ConfigMonitorReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.cmcm.cmadsdk.ConfigMonitor_Action")) {
				// 3 * 20 * 1000 is 60,000 ms, so a broadcast within a minute of the last refresh
				// triggers nothing.
				if (System.currentTimeMillis() - lastRefreshTime > 3 * 20 * 1000) {
					lastRefreshTime = System.currentTimeMillis();
					RequestConfig.getInstance().refresh(true);
				}
			}
		}
	}

	
}
