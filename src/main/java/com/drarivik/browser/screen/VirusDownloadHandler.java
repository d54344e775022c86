/*
 * Decides what happens when the user taps a finished download, with extra handling for APK files
 * flagged by the download virus scan. handleVirusNotifyClick copies the scan result from a
 * notification bundle into the DownloadInfo and passes it to handleDownloadClick. That method
 * either opens the file through openDownloadTask or shows showVirusDialog. UI work is done
 * directly in the main process and handed to KBrowserService from other processes.
 * openDownloadedFile shows dialogs for files that are missing or cannot be opened, and
 * clearVirusScanState clears the toolbar reminder tied to a file name wherever the current process
 * can reach it.
 */
package com.drarivik.browser.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.utils.FileTypeUtils2;
import com.drarivik.browser.utils.StringUtils;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadInfo;
import com.telbenex.cc.R;
import ks.cm.antivirus.async.util.ProcessUtil;

import java.io.File;

public class VirusDownloadHandler {

    /**
     * 处理病毒通知栏中点击item后的操作
     */
    public static void handleVirusNotifyClick(Context context, Bundle bundle) {
        if (bundle != null) {
            // Null bundles, bundles without this flag set to true and ids with no DownloadInfo are
            // all ignored.
            if (bundle.getBoolean("com.drarivik.intent.action.nofity_manager_virus_onclick", false)) {

                long id = bundle.getLong("com.drarivik.browser.screen.DownloadTask.id");
                DownloadInfo downloadInfo = DownloadController.getInstance().getDownloadInfo(id);
                if (downloadInfo == null)
                    return;
                // The scan result from the notification overwrites pauseReason, which
                // handleDownloadClick and showVirusDialog then read as the virus flag.
                downloadInfo.pauseReason = bundle.getInt("com.drarivik.browser.DownloadTask.virus");
                handleDownloadClick(downloadInfo);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public static boolean isApkScannable(DownloadInfo downloadInfo) {
        // A download without a path is never treated as scannable.
        if (downloadInfo.filePath == null) {
            return false;
        }
        // The suffix check ignores case, so a path ending in .APK also counts. The result is false
        // whenever download protection is off.
        return downloadInfo.filePath.toLowerCase().endsWith(".apk") && BrowserPrefs.getInstance(null).isDownloadsProtection();
    }

    public static boolean isApkInstalled(DownloadInfo downloadInfo) {
        // True when DownloadPathProvider reports the path as openable; openDownloadedFile checks
        // separately whether the file exists.
        return DownloadPathProvider.canOpenFile(BrowserEngine.getAppContext(), downloadInfo.filePath);
    }

    /**
     * 打开下载任务
     */
    public static boolean openDownloadTask(DownloadInfo downloadInfo) {
        boolean success = true;
        // Outside the main process the request goes to KBrowserService, and true is returned
        // without waiting for the outcome.
        if (!ProcessUtil.isMainProcess()) {
            KBrowserService.getInstance().openDownloadItem(downloadInfo);
        } else {
            Activity topActivity = KApplication.getInstance().getTopActivity();
            // With no activity in front, nothing can open the file, so false is returned.
            if (topActivity == null) {
                success = false;
            } else {
                success = openDownloadedFile(topActivity, downloadInfo);
            }
        }
        return success;
    }

    public static boolean openDownloadedFile(Context act, final DownloadInfo info) {
        boolean ret = false;
        // Returns true only when the file exists and an open was attempted without
        // ActivityNotFoundException or SecurityException. Missing, unopenable and failed cases
        // return false.
        if (isApkInstalled(info)) {
            // 可处理
            try {
                File file = new File(info.filePath);
                if (!file.exists()) {
                    String msg = act.getResources().getString(R.string.qz);
                    SmartDialog smartDialog = new SmartDialog(act);
                    String[] items = new String[2];
                    items[0] = act.getResources().getString(R.string.rr);
                    items[1] = act.getResources().getString(R.string.ro);
                    // The first button (result 0) restarts the download under the same id; any
                    // other result just closes the dialog.
                    smartDialog.setupDialogNoSubtitle(1, msg, new String[0], items);
                    smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {

                        @Override
                        public void onDialogClosed(int clickResult, boolean[] checkState) {
                            if (clickResult == 0) {
                                DownloadController.getInstance().restartDownload(info.downloadId);
                            }
                        }
                    });
                    smartDialog.showSafely();
                    ret = false;
                } else {
                    int result = FileTypeUtils2.openFile(act, file);
                    // A nonzero result from openFile only shows a toast; the method still returns
                    // true because an open was attempted.
                    if (result != 0) {
                        Toast.makeText(act, act.getResources().getString(R.string.re), Toast.LENGTH_SHORT).show();
                    }
                    ret = true;
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(act, act.getResources().getString(R.string.re), Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                Toast.makeText(act, act.getResources().getString(R.string.re), Toast.LENGTH_SHORT).show();
            }
        } else {
            // 弹框提示无法处理
            SmartDialog smartDialog = new SmartDialog(act);
            // A single-button dialog; its dismiss listener does nothing, so closing it has no
            // further effect.
            smartDialog.setupDialogNoSubtitle(0, act.getResources().getString(R.string.rf), null, new String[] { act.getResources().getString(R.string.rr) });
            smartDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            smartDialog.showSafely();
        }

        return ret;
    }

    public static void handleDownloadClick(DownloadInfo downloadInfo) {
        if (null != downloadInfo) {
            // Runs first for every non-null download, whichever branch follows.
            clearVirusScanState(downloadInfo.getFileName());
            // Trace: with protection off, the file opens. An existing APK with flag 1 or 3 shows
            // the virus dialog, and a scannable APK with flag 5 does nothing. Every other case
            // opens the file, including a flagged APK whose file is missing; openDownloadedFile
            // then offers a re-download.
            int virusFlag = downloadInfo.pauseReason;
            // 下载保护关闭
            if (!BrowserPrefs.getInstance(null).isDownloadsProtection()) {
                openDownloadTask(downloadInfo);
            } else if ((isApkScannable(downloadInfo) && new File(downloadInfo.filePath).exists())
                    && (virusFlag == 3 || virusFlag == 1)) {
                // The dialog is shown directly only in the main process; other processes ask
                // KBrowserService to broadcast the status.
                if (ProcessUtil.isMainProcess()) {
                    showVirusDialog(downloadInfo, true);
                } else {
                    KBrowserService.getInstance().sendVirusStatusBroadcast(downloadInfo, true);
                }
            } else if (!isApkScannable(downloadInfo) || virusFlag != 5) {
                openDownloadTask(downloadInfo);
            }
        }
    }

    /**
     * @param fileName
     *            文件名称
     */
    public static void clearVirusScanState(String fileName) {
        Context context = KApplication.getInstance().getTopContext();
        // Nothing is cleared unless the name is non-empty and removeVideoDownloadName reports that
        // it removed it.
        if (!StringUtils.isNullOrEmpty(fileName) && BrowserPrefs.getInstance(context).removeVideoDownloadName(fileName)) {
            // In the main process with a live toolbar, the red point is hidden directly. If the
            // package process is running elsewhere, a broadcast is sent; otherwise the stored
            // reminder flag is set to false.
            if (ProcessUtil.isPackageProcessRunning(context) && ProcessUtil.isMainProcess() && BrowserActivity.getInstance() != null && BrowserActivity.getInstance().getController() != null && BrowserActivity.getInstance().getController().getToolBar() != null) {
                BrowserActivity.getInstance().getController().getToolBar().setRedPointVisible(false);
            } else {
                if (ProcessUtil.isPackageProcessRunning(context)) {
                    KBrowserService.getInstance().sendRedBubbleBroadcast(false);
                } else {
                    BrowserPrefs.getInstance(context).setToolbarMenuHasRemind(false);
                }
            }
        }
    }

    public static void showVirusDialog(final DownloadInfo downloadInfo, boolean fromClick) {
        int virusFlag = downloadInfo.pauseReason;
        final Context context = KApplication.getInstance().getTopActivity();
        if (context == null)
            return;
        String delete = context.getResources().getString(R.string.hk);
        // fromClick only picks the label of the second button; the first button always deletes.
        String suggest = context.getResources().getString(fromClick ? R.string.hm : R.string.hl);
        String title;
        String messageStr;
        // Flag 1 selects one title and message, and any other value selects the other pair.
        // String.format puts the file name into the message.
        if (1 == virusFlag) {
            title = context.getResources().getString(R.string.r5);
            messageStr = String.format(context.getResources().getString(R.string.id), downloadInfo.getFileName());
        } else {
            title = context.getResources().getString(R.string.r1);
            messageStr = String.format(context.getResources().getString(R.string.ig), downloadInfo.getFileName());
        }

        final SmartDialog smartDialog = new SmartDialog(context);
        smartDialog.setupDialog(1, title, messageStr, null, new String[] { delete, suggest });

        smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
            @Override
            public void onDialogClosed(int clickResult, boolean[] checkState) {
                if (0 == clickResult) { // 删除

                    // Deletes by this download's id with the second argument true, then confirms
                    // with a toast.
                    DownloadController.getInstance().deleteDownloads(new long[] { downloadInfo.downloadId }, true);
                    Toast.makeText(context, context.getResources().getString(R.string.r0), Toast.LENGTH_SHORT).show();

                } else if (1 == clickResult) { // 使用
                    VirusDownloadHandler.openDownloadTask(downloadInfo);
                }
            }
        });

        try {
            boolean show = true;
            // A finishing activity gets no dialog. Any exception while showing is swallowed, so
            // the method then ends without a dialog or an error.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing())
                    show = false;
            }
            if (show)
                smartDialog.showSafely();
        } catch (Exception e) {
        }
    }
}
