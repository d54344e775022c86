/*
 * Builds plain-text share content from a page title and URL, then opens a ShareDialog with an
 * ACTION_SEND intent and the share targets from ShareItemLoader. The style set through setStyle is
 * a static field, so it applies to every dialog opened after the call.
 */
package com.drarivik.browser.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telbenex.cc.R;

import java.util.List;

public class ShareHelper {

	private static int style = 0;

	public static void setStyle(int style) {
		ShareHelper.style = style;
	}

	public static void shareText(Context ctx, String url, String title,
			boolean toast) {
		String subject = ctx.getString(R.string.share_subject);
		StringBuffer shareText = new StringBuffer();
		String loadingText = ctx.getResources().getText(R.string.wl).toString();

		// The title is left out when null, when it is the loading marker, or when it equals the
		// localized loading text.
		if (title != null
				&& (!title.equals("__title_bar_loading__") && !title
						.equals(loadingText))) {
			shareText.append("");
			shareText.append(title);
		}

		if (url != null && !url.equals("about:blank")) {
			if (shareText.length() > 0) {
				shareText.append(" ");
			}
			shareText.append(url);
		}
		showShareDialog(ctx, subject, shareText.toString(), url, toast);
	}

	private static void showShareDialog(final Context ctx,
			final String subject, final String text, final String url,
			final boolean toast) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ShareItem> items = ShareItemLoader.loadShareItems(ctx);
		ShareDialog dlg = new ShareDialog(ctx, intent, items, url, style, toast);
		// The dialog is shown only while the activity is not finishing.
		if(ctx != null && (Activity)ctx != null && !((Activity)ctx).isFinishing()){
			dlg.show();
		}
	}
}
