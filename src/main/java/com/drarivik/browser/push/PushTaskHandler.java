package com.drarivik.browser.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcm.push.NumberParser;
import com.cmcm.push.gcm.sdk.GcmSdkHelper;
import com.cmcm.push.pushapi.IPushHandle;
import com.cmcm.push.pushapi.PushConfig;
import com.drarivik.browser.KApplication;

/**
 * 任务消息的处理
 */
class PushTaskHandler extends BasePushHandler implements IPushHandle {
	/**
	 * The id the push service registers this handler under; a message names it as its count limit.
	 */
	static final int HANDLE_ID = 1;

	/**
	 * The message values that PushNotificationMgrReceiver reads, handed on under the same names.
	 */
	private static final String[] NOTIFY_KEYS = {"pushid", "title", "content", "news_url",
			"display_in_notification_bar", "big_pic_url", "small_pic_url", "top_message", "news_id",
			"ctype", "original_url", "youtube_video_id", "youtube_video_url"};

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
		return String.valueOf(HANDLE_ID);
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

	/**
	 * A message of another push version is dropped. Otherwise its arrival is reported and its
	 * values go to PushNotificationMgrReceiver, which shows the notification.
	 */
	@Override
	public void setConfig(PushConfig config) {
		if (isVersionInvalid(config)) {
			return;
		}
		handleTaskArrived(config);
		Context app = KApplication.getInstance().getApplicationContext();
		Intent intent = new Intent("com.drarivik.browser.ACTION_NOTIFY_NOTIFICATION");
		intent.setClass(app, PushNotificationMgrReceiver.class);
		for (String key : NOTIFY_KEYS) {
			intent.putExtra(key, config.getValue(key));
		}
		intent.putExtra("message_type", (int) NumberParser.parseLongOrDefault(config.getValue("message_type"), 0));
		intent.putExtra("regid", GcmSdkHelper.getRegistrationId(app));
		app.sendBroadcast(intent);
	}
}
