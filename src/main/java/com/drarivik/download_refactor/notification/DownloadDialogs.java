/*
 * Confirmation dialog for a download that is about to start. The constructor stores every download
 * parameter, sets dialog type 1 with a title and two buttons, and sends a window report. When the
 * dialog closes, button 0 hands the stored parameters to DownloadHandler.startDownload. Button 1
 * tries to open the path with ACTION_VIEW. Other choices and cancel do nothing.
 */
package com.drarivik.download_refactor.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.drarivik.browser.report.WindowReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.download_refactor.handler.DownloadHandler;
import com.telbenex.cc.R;

public class DownloadDialogs {

	public static class DownloadConfirmDialog extends BaseDialog {
		final String path;
		final String name;
		final String url;
		final String mimeType;
		final long size;
		final String referer;
		final boolean resume;
		/**
		 * Passed on to startDownload only; opening a file uses BrowserActivity.getInstance()
		 * instead.
		 */
		final Activity activity;
		final DownloadHandler handler;

		public DownloadConfirmDialog(DownloadHandler handler,
				Activity activivity, String path, String name, String url,
				String mimeType, long size, String referer, boolean resume) {
			this.activity = activivity;
			this.path = path;
			this.name = name;
			this.url = url;
			this.mimeType = mimeType;
			this.size = size;
			this.referer = referer;
			this.resume = resume;
			this.handler = handler;
			// BaseDialog passes this type to SmartDialog.setupDialogNoSubtitle when the dialog is
			// built.
			this.type = 1;
			title = getText(R.string.gu);
			buttons = new String[] { getText(R.string.gt),
					getText(R.string.gv) };
			// Reported when the object is constructed, even if it is never shown.
			WindowReport.reportWindow((byte) 2, (byte) 1, (byte) 3);
		}

		@Override
		public void beforeShow() {
		}

		@Override
		public void onChoice(int which, boolean[] selected) {
			if (which == 0) { // 同意下载
				WindowReport.reportWindow((byte) 2, (byte) 5, (byte) 3);
				// All values captured by the constructor are passed unchanged, followed by two
				// false flags.
				handler.startDownload(activity, path, name, url, this.mimeType, size, referer,
						resume, false, false);
				return;
			}

			// 选择打开文件
			if (1 == which) {
				WindowReport.reportWindow((byte) 2, (byte) 6, (byte) 3);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The path is parsed as a URI and paired with the stored MIME type, so the system
				// picks a viewer for that type.
				intent.setDataAndType(Uri.parse(path), this.mimeType);
				// If no app can handle the intent, the error is only printed; the dialog has
				// already closed and nothing is retried.
				try {
					BrowserActivity.getInstance().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onCanceled(DialogInterface dialog) {
		}
	}

}
