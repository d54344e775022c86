package com.drarivik.browser.push;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.push.pushapi.IPushHandle;
import com.cmcm.push.pushapi.PushConfig;
import com.drarivik.browser.KApplication;

/**
 * 任务消息的处理
 */
class PushTaskHandler extends BasePushHandler implements IPushHandle {

	public PushTaskHandler(Context context) {
		super(context);
	}

	/**
	 * Reports the arrival as type 1 on a new thread. Only pushid is read from the config.
	 */
	public void handleTaskArrived(PushConfig config) {
		final Context context = KApplication.getInstance().getApplicationContext();
		final String pushId = config.getValue("pushid");

		new Thread(new Runnable() {

			@Override
			public void run() {
				PushStatReporter stat = PushStatReporter.getInstance(context);
				stat.setPushId(pushId);
				stat.setReportType(1);
				stat.report();
			}
		}, "GCMTaskArrived").start();
	}

	@Override
	public String getId() {
		return null;
	}

	/**
	 * True when gcm_push_version is missing or is not 1001. A non-numeric value throws
	 * NumberFormatException instead of returning.
	 */
	protected boolean isVersionInvalid(PushConfig config) {
		String gcmPushVersion = config.getValue("gcm_push_version");
		return (TextUtils.isEmpty(gcmPushVersion)
				|| 1001 != Integer.parseInt(gcmPushVersion));
	}

	@Override
	public void setConfig(PushConfig config) {
	}
}
