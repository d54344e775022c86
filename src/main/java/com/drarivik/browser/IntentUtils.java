/*
 * Static checks on incoming intents: whether the target resolved through UrlData is not blocked,
 * whether the intent carries this app's tag, and whether it points at the page the tab already
 * shows. Each returns false for null input instead of throwing.
 */
package com.drarivik.browser;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.browser.utils.AppLauncher;
import com.drarivik.browser.entity.UrlData;

public class IntentUtils {

	public static boolean isValidIntentTarget(Activity context, Intent intent) {
		if (context == null
				|| intent == null)
			return false;		
		return !(UrlData.fromIntent(context.getContentResolver(),
				intent)).isBlocked();
	}

	/**
	 * True only for a VIEW or launch action that has data and whose string extra "drarivik" equals
	 * "drarivik". Any error reading the extra, including OutOfMemoryError, gives false.
	 */
	public static boolean isDrarivikIntent(Intent intent) {
		if (intent == null) {
			return false;
		}
		String intentAction = intent.getAction();
		if ((Intent.ACTION_VIEW.equals(intentAction)
				|| AppLauncher.launchAction.equals(intentAction))
				&& intent.getData() != null) {
			try {
				String drarivikTag = intent.getStringExtra("drarivik");
				return "drarivik".equals(drarivikTag);
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Home tabs never match. When the tab has no current URL, its last URL is used for the
	 * comparison.
	 */
	public static boolean isCurrentPageIntent(Intent intent, KTab tab) {
		if (intent == null)
			return false;
		if (tab == null || tab.isHomeOrLastHome())
			return false;
		String intentUrl = intent.getDataString();
		if (!TextUtils.isEmpty(intentUrl)) {
			String pageUrl = tab.getCurrentUrl();
			if (pageUrl == null) {
				pageUrl = tab.getLastUrl();
			}
			// 页面存在，并且intent和地址栏中的URL相等，则true
			if (intentUrl.equals(pageUrl)) {
				return true;
			}
		}
		return false;
	}

}
