/*
 * Shows confirmation dialogs for download actions and, for all but one of them, runs a
 * DownloadController call when the first button is chosen. Every public show method first checks
 * whether it runs in the main process. If it does, it calls initContext to pick up the current top
 * context and builds a dialog on it. If not, it passes the download to a matching KBrowserService
 * open method. Some dialogs lead to others: the redownload dialog opens the resume dialog, and the
 * mobile-data dialog can reach the stop dialog through toggleDownload.
 */
package com.drarivik.toolkit.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.netstatus_manager.NetStatusManager;
import com.drarivik.download_refactor.notification.BaseDialog;
import com.telbenex.cc.R;
import ks.cm.antivirus.async.util.ProcessUtil;

/**
 * Shows download dialogs when running in the main process; otherwise forwards the request to KBrowserService.
 */
public class DownloadDialogHelper {

	/**
	 * Created on the first getInstance call and then returned to every caller.
	 */
	private static DownloadDialogHelper sInstance;
	/**
	 * Replaced at the start of every main-process dialog method, so each dialog is built on
	 * whatever context is on top at that moment.
	 */
	private Context mContext;

	public static DownloadDialogHelper getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadDialogHelper();
		}
		return sInstance;
	}


	/**
	 * Must run before a dialog is built, because mContext can be stale or null until it does.
	 */
	public void initContext() {
		mContext = KApplication.getInstance().getTopContext();
	}

	public void showPauseDialog(final DownloadInfo info) {
		if (ProcessUtil.isMainProcess()) {
			initContext();
			final SmartDialog dialog = new SmartDialog(mContext);
			// In the listener below, index 0 refers to the first string of this button array.
			dialog.setupDialogNoSubtitle(1,
					mContext.getResources().getString(R.string.rk),
					null,
					new String[]{
							mContext.getResources().getString(R.string.rc),
							mContext.getResources().getString(R.string.qv)});
			dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
				@Override
				public void onDialogClosed(int which, boolean[] checked) {
					// Only index 0 acts; any other choice just closes the dialog.
					switch (which) {
						case 0:
							DownloadController.getInstance().pauseDownload(info.downloadId);
							break;
					}
				}
			});
			// This dialog uses showSafely, while the stop and resume dialogs do their own
			// isFinishing check before calling show.
			dialog.showSafely();
		} else {
			KBrowserService.getInstance().openCompletedDownload(info);
		}
	}

	public void showMobileDataResumeDialog(final DownloadInfo info) {
		if (ProcessUtil.isMainProcess()) {
			initContext();
			final SmartDialog dialog = new SmartDialog(mContext);
			dialog.setupDialogNoSubtitle(1,
					mContext.getResources().getString(R.string.r9),
					null,
					new String[]{
							mContext.getResources().getString(R.string.rb),
							mContext.getResources().getString(R.string.rc)});
			dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
				@Override
				public void onDialogClosed(int which, boolean[] checked) {
					switch (which) {
						case 0: {
							// The name is registered before either branch runs, so it is recorded
							// whether the download is resumed directly or sent through
							// toggleDownload.
							NetStatusManager.getInstance().addUrl(info.name);
							// When the id is reported invalid, toggleDownload checks again and, if
							// it is still invalid, shows the stop dialog, which offers a restart.
							if (!DownloadController.getInstance().isDownloadValid(info.downloadId)) {
								toggleDownload(info);
							} else {
								DownloadController.getInstance().resumeDownload(info.downloadId);
							}
						}
						break;
					}
				}
			});
			// The cancel listener is empty, so cancelling only dismisses the dialog.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog1) {
				}
			});
			dialog.showSafely();
		} else {
			KBrowserService.getInstance().openPausedDownload(info);
		}
	}

	public void showStopDialog(final DownloadInfo info) {
		if (ProcessUtil.isMainProcess()) {
			initContext();
			final SmartDialog dialog = new SmartDialog(mContext);
			dialog.setupDialogNoSubtitle(1,
					mContext.getResources().getString(R.string.i4),
					null,
					new String[]{
							mContext.getResources().getString(R.string.rd),
							mContext.getResources().getString(R.string.qv)});
			dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
				@Override
				public void onDialogClosed(int which, boolean[] checked) {
					switch (which) {
						case 0:
							DownloadController.getInstance().restartDownload(info.downloadId);
							break;
					}
				}
			});
			// Shows the dialog when the context is not an Activity, or is an Activity that is not
			// finishing.
			if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
				dialog.show();
			}
		} else {
			KBrowserService.getInstance().openFailedDownload(info);
		}
	}

	/**
	 * Same title, buttons and restart action as showStopDialog; outside the main process it calls
	 * openDownloadingItem instead.
	 */
	public void showResumeDialog(final DownloadInfo info) {
		if (ProcessUtil.isMainProcess()) {
			initContext();
			final SmartDialog dialog = new SmartDialog(mContext);
			dialog.setupDialogNoSubtitle(1,
					mContext.getResources().getString(R.string.i4),
					null,
					new String[]{
							mContext.getResources().getString(R.string.rd),
							mContext.getResources().getString(R.string.qv)});
			dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
				@Override
				public void onDialogClosed(int which, boolean[] checked) {
					switch (which) {
						case 0:
							DownloadController.getInstance().restartDownload(info.downloadId);
							break;
					}
				}
			});
			if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
				dialog.show();
			}
		} else {
			KBrowserService.getInstance().openDownloadingItem(info);
		}
	}

	public void showRedownloadDialog(final DownloadInfo info) {
		if (ProcessUtil.isMainProcess()) {
			initContext();
			final SmartDialog dialog = new SmartDialog(mContext);
			dialog.setupDialogNoSubtitle(1,
					mContext.getResources().getString(R.string.r9),
					null,
					new String[]{
							mContext.getResources().getString(R.string.rb),
							mContext.getResources().getString(R.string.rc)});
			dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
				@Override
				public void onDialogClosed(int which, boolean[] checked) {
					switch (which) {
						case 0: {
							NetStatusManager.getInstance().addUrl(info.name);
							// Opens a second dialog, so a restart needs two confirmations;
							// showResumeDialog calls initContext again.
							showResumeDialog(info);
						}
						break;
					}
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog1) {
				}
			});
			dialog.showSafely();
		} else {
			KBrowserService.getInstance().openScannedDownload(info);
		}
	}

	/**
	 * Does no process check itself; the main-process check happens inside showStopDialog.
	 */
	public void toggleDownload(DownloadInfo info) {
		if (DownloadController.getInstance().isDownloadValid(info.downloadId)) {
			DownloadController.getInstance().resumeDownload(info.downloadId);
		} else {
			showStopDialog(info);
		}
	}


	public class LayoutDialog extends BaseDialog {

		public LayoutDialog(Context context) {
			// context, type, title, items and buttons come from BaseDialog and must be set here,
			// before show is called.
			this.context = context;
			type = 1;
			title = getText(R.string.i7);

			items = null;

			buttons = new String[]{getText(R.string.cp), getText(R.string.co)};
		}

		@Override
		public void beforeShow() {

		}

		@Override
		public void onChoice(int which, boolean[] checked) {
			// Only the first button acts: it casts the context to Activity and replaces that
			// Activity's content view with layout gq.
			if (which == 0) {
				((Activity) context).setContentView(R.layout.gq);
			}
		}

		@Override
		public void onTextInput(int which, String input) {

		}

		@Override
		public void onCanceled(DialogInterface dialog) {

		}
	}


	public void showChangeFolderDialog() {
		if (ProcessUtil.isMainProcess()) {
			initContext();
			if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
				LayoutDialog dialog = new LayoutDialog(mContext);
				dialog.show();
			}
		} else {
			// Outside the main process, this opens the browser home and does not show a folder
			// dialog.
			KBrowserService.getInstance().openBrowserHome();
		}
	}

	public void showLoadUrlDialog(DownloadInfo info, String url) {
		if (ProcessUtil.isMainProcess()) {
			initContext();
			LoadUrlDialog dialog = new LoadUrlDialog(info.downloadId, url, mContext);
			dialog.show();
		} else {
			KBrowserService.getInstance().openDownloadWithReferer(info, url);
		}
	}

	public class LoadUrlDialog extends BaseDialog {

		final String url;
		final long downloadId;

		/**
		 * The Long argument is unboxed into the long field, so a null id would throw a
		 * NullPointerException here.
		 */
		private LoadUrlDialog(final Long downloadId, final String url, Context context) {
			this.context = context;
			this.url = url;
			this.downloadId = downloadId;
			type = 1;
			title = getText(R.string.i5);
			items = null;
			buttons = new String[]{
					getText(R.string.hn),
					getText(R.string.co)};
		}

		@Override
		public void beforeShow() {

		}

		@Override
		public void onChoice(int which, boolean[] checked) {

			if (which == 0) {

				// The id is wrapped in a one-element array because deleteDownloads takes a batch.
				// The download is deleted before the URL is loaded with a fixed source tag.
				DownloadController.getInstance().deleteDownloads(new long[]{downloadId}, true);
				BrowserUtils.loadUrl(context, url, "_load_url_from_kbrowser_download_");

			}
		}

		@Override
		public void onTextInput(int which, String input) {

		}

		@Override
		public void onCanceled(DialogInterface dialog) {

		}
	}
}
