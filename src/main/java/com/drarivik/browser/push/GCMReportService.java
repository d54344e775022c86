/*
 * Extends the GCM intent service so that a start with the c2dm RECEIVE action also triggers a
 * registration report on the data thread, first setting the old registration id from the "oregid"
 * extra when one is present. Every intent, with or without that action, then goes on to the
 * parent's onStart. startReportService addresses an intent at this service with that action and
 * starts it only below Android O.
 */
package com.drarivik.browser.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.push.gcm.GCMIntentService;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserLog;

public class GCMReportService extends GCMIntentService {
	public GCMReportService() {
		super();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		BrowserLog.info("GCMReportService", "onStart----------");

		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
				BrowserLog.info("GCMReportService", "Action--------------");

				final Context context = KApplication.getInstance().getApplicationContext();
				// An absent or empty extra leaves the reporter's old id untouched; only report is
				// called.
				final String regId = intent.getStringExtra("oregid");
				
				ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {

					@Override
					public void run() {
						BrowserLog.info("GCMReportService", "run-----------------");

						RegistrationReporter reporter = RegistrationReporter.getInstance(context);
						if (!TextUtils.isEmpty(regId)) {
							reporter.setOldRegId(regId);
						}
						reporter.report();
					}
				});
			}
		}
		// Runs for every intent, including those that queued a report, so the parent service's
		// handling always happens too.
		super.onStart(intent, startId);
	}

	public static void startReportService(Intent intent, Context context) {
		// On Android O and later this returns without starting anything.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			intent.setClassName(context, "com.drarivik.browser.push.GCMReportService");
			intent.setAction("com.google.android.c2dm.intent.RECEIVE");
			context.startService(intent);
		}
	}
}
