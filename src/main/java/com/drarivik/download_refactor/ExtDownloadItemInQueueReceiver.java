/*
 * Reacts to a broadcast whose download_broadcast_type extra reports that an item entered (9) or
 * left (10) the queue. It updates the current view held by DownloadController's manager: on entry
 * it stores the serialized DownloadInfo, and on leaving it clears it. DownloadInfo here is the
 * imported view type, which the single-type import picks over a same-package class of that name.
 */
package com.drarivik.download_refactor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.view.impl.DownloadInfo;

/*
 * Receives broadcasts about download items entering or leaving the queue.
 */
public class ExtDownloadItemInQueueReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra yields -1, which matches neither branch and is ignored.
		int type = intent.getIntExtra("download_broadcast_type", -1);
		if (type == 9) {
			BrowserLog.debug("ExtDownloadItemInQueueReceiver", "onReceive : DOWNLOAD_BROADCAST_TYPE_DOWNLOAD_ITEM_IN_QUEUE");
			DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("download_item_info");
			BrowserLog.debug("ExtDownloadItemInQueueReceiver", "url = " + downloadInfo.getUrl());
			// setCurrentView runs before onDownloadViewChanged, so the manager already holds the
			// new item when it is notified.
			DownloadController.getInstance().manager.setCurrentView(downloadInfo);
			DownloadController.getInstance().manager.onDownloadViewChanged(downloadInfo);
		} else if (type == 10) {
			BrowserLog.debug("ExtDownloadItemInQueueReceiver", "onReceive : DOWNLOAD_BROADCAST_TYPE_DOWNLOAD_ITEM_FROM_QUEUE");
			// This clears the queued item.
			DownloadController.getInstance().manager.setCurrentView(null);
		}
	}

}
