/*
 * Download observer that draws one custom RemoteViews notification per download. Each callback
 * reloads the current DownloadInfo from DownloadController and builds a fresh notification with
 * buildNotification. It then applies a state layout (waiting, downloading, paused, finished,
 * failed or scan result) through shared helpers that set the title, subtitle, status icon,
 * progress bars and file icon. The result is posted under downloadId + 4096. whenByTaskId keeps
 * each task's first timestamp so progress updates keep their time. speedSamples feeds the averaged
 * speed used for remaining time. The static list from setDownloadInfoList lets cancelAll clear
 * every known task.
 */
package com.drarivik.download_refactor.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.collect.Maps;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.report.NotificationBarReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.VirusDownloadHandler;
import com.drarivik.browser.utils.FileTypeUtils2;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.DownloadManager;
import com.drarivik.download_refactor.DownloadTask;
import com.drarivik.download_refactor.DownloadUtils;
import com.drarivik.download_refactor.dinterface.IDownloadObserver;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.chromium.base.ApiCompatibilityUtils;

public class DownloadNotificationManager implements IDownloadObserver {
    /**
     * The application context is used, so notifications can be built without any activity running.
     */
    private Context context = KApplication.getInstance().getApplicationContext();
    /**
     * Static, so cancelAll can reach it without an instance; it stays null until
     * setDownloadInfoList is called.
     */
    private static ArrayList<DownloadInfo> downloadTasks;
    /**
     * Keyed by the decimal string of the download id; holds the notification time, in
     * milliseconds, first recorded for that task. Entries are dropped in onTasksRemoved.
     */
    private final HashMap<String, Long> whenByTaskId = Maps.newHashMap();
    /**
     * Holds at most the five latest speeds, in the order received. It is shared by all tasks and
     * emptied on every status change.
     */
    private LinkedList<Long> speedSamples = new LinkedList<Long>();
    /**
     * Looked up once when the class loads, from the application context.
     */
    static NotificationManager notificationManager = (NotificationManager) KApplication
            .getInstance()
            .getApplicationContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Checked against Build.HOST in lower case; on a matching ROM buildNotification uses the
     * system download icons instead of the app tray icon.
     */
    private static final boolean isCustomRom = Build.HOST != null
            && (Build.HOST.toLowerCase().contains("cyanogenmod") || Build.HOST
                    .toLowerCase().contains("exodus"));

    @Override
    public void setDownloadInfoList(ArrayList<DownloadInfo> list) {
        // The reference itself is stored, so later changes to the caller's list are seen by
        // cancelAll.
        downloadTasks = list;
    }

    /**
     * Attaches a broadcast to view nh. The download id is both the int extra and the request code,
     * so each task gets its own PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of an
     * earlier one for the same task.
     */
    private void setClickIntent(Notification notification, DownloadInfo task) {
        Intent intentClick = new Intent();
        intentClick.setAction("cmb.com.drarivik.intent.action.download_nofity_onclick");
        intentClick.putExtra("download_notification_status_key_id",
                (int) task.downloadId);
        PendingIntent pIntentClick = PendingIntent.getBroadcast(context,
                (int) task.downloadId, intentClick,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView
                .setOnClickPendingIntent(R.id.nh, pIntentClick);
    }

    @Override
    public void onTaskUpdated(boolean succ, final long downloadId, final DownloadInfo task) {
        if (task != null) {
            // Only task.state and task.errorCode are taken from the argument; onStatusChanged
            // loads its own DownloadInfo from DownloadController.
            onStatusChanged(downloadId, task.state, task.errorCode);
            NotificationBarReport.reportNotificationBarAction(1);
        }
    }

    public static void cancelNotification(final long downloadId) {
        notificationManager.cancel(toNotificationId(downloadId));
    }

    /**
     * 移除所有通知栏消息
     */
    public static void cancelAll() {
        // Cancels only the tasks in the last list that was set; does nothing before
        // setDownloadInfoList has run.
        if (downloadTasks != null) {
            for (DownloadInfo task : downloadTasks) {
                if (task != null) {
                    DownloadNotificationManager.cancelNotification(task.downloadId);
                }
            }
        }
    }

    @Override
    public void onTasksRemoved(boolean succ, final long[] downloadIds) {
        for (final long downloadId : downloadIds) {
            notificationManager.cancel(toNotificationId(downloadId));
            final String downloadIdString = Long.toString(downloadId);
            // Dropping the stored time means a later task with the same id starts with a fresh
            // timestamp.
            if (whenByTaskId.containsKey(downloadIdString)) {
                whenByTaskId.remove(downloadIdString);
            }
        }
    }

    @Override
    public DownloadTask getDownloadTask(final long downloadId) {
        return null;
    }

    @Override
    public void setDownloadView(com.drarivik.browser.view.impl.DownloadInfo downloadView) {
    }

    @Override
    public void onStatusChanged(long downloadId, int status, int reason) {
        // Missing info means no notification is posted or changed.
        final DownloadInfo info = DownloadController.getInstance().getDownloadInfo(downloadId);
        if (info == null) {
            return;
        }
        // The next averageSpeed call then averages only speeds reported after this state change.
        speedSamples.clear();
        Notification notification;
        // Only statuses 1, 2, 4, 8 and 16 post a notification; any other status returns before
        // notify.
        switch (status) {
        case 1:
            notification = buildNotification(info, true);
            applyWaitingState(notification, info);
            break;
        case 2:
            notification = buildNotification(info, true);
            setProgressBars(notification, 2, (int) info.getProgressPercent(), false);
            // This branch is chosen by info.errorCode, not by the reason argument. Code 3 shows
            // icon 4, title hv and a visible size subtitle; any other code shows icon 2, title hy
            // and a hidden subtitle.
            switch (info.errorCode) {
            case 3:
                setStatusIcon(notification, View.VISIBLE, 4);
                setTitleText(notification, View.VISIBLE, context.getString(R.string.hv), R.color.gp);
                setSubtitleText(notification, View.VISIBLE,
                        DownloadUtils.formatProgress(info.totalSize, info.downloadedSize), R.color.gp);
                break;
            default:
                setStatusIcon(notification, View.VISIBLE, 2);
                setTitleText(notification, View.VISIBLE, context.getString(R.string.hy), R.color.gp);
                setSubtitleText(notification, View.GONE,
                        DownloadUtils.formatProgress(info.totalSize, info.downloadedSize), R.color.gp);
                break;
            }
            // Stores this time so the following progress updates reuse it.
            whenByTaskId.put(Long.toString(downloadId), notification.when);
            break;
        case 4:
            notification = buildNotification(info, true);
            applyPausedState(notification, info);
            // Runs after applyPausedState, so its reason-specific title, subtitle and bar override
            // the paused layout.
            applyStatusText(notification, info, reason);
            break;
        case 8:
            notification = buildNotification(info, false);
            // info.pauseReason is passed as the virusStatus that selects the finished layout.
            applyFinishedState(notification, info.pauseReason, downloadId, info);
            break;
        case 16:
            notification = buildNotification(info, false);
            applyFailedState(notification, info);
            // Runs after applyFailedState so the reason-specific title replaces the plain failed
            // layout.
            applyCodeText(notification, reason);
            // Lets the user dismiss the failed notification by tapping it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            break;
        default:
            return;
        }
        // The file icon is applied last, for every state that reaches here.
        setFileTypeIcon(notification, info);
        notificationManager.notify(toNotificationId(info.downloadId),
                notification);
    }

    @Override
    public void onProgressChanged(long downloadId, long downloadedSize, long totalSize, long speed) {
        String downloadIdString = Long.toString(downloadId);
        DownloadInfo info = DownloadController.getInstance().getDownloadInfo(downloadId);
        if (info != null) {
            Notification notification = buildNotification(info, true);
            setFileTypeIcon(notification, info);
            setStatusIcon(notification, View.VISIBLE, 2);
            // The sizes are written into the shared DownloadInfo before applyDownloadingState
            // reads them for remaining time and percent.
            info.downloadedSize = downloadedSize;
            info.totalSize = totalSize;
            applyDownloadingState(notification, info, speed);
            // keep the time of the first progress notification of this task
            if (whenByTaskId.containsKey(downloadIdString)) {
                notification.when = whenByTaskId.get(downloadIdString).longValue();
            } else {
                whenByTaskId.put(Long.toString(downloadId), notification.when);
            }
            notificationManager.notify(toNotificationId(info.downloadId),
                    notification);
        }
    }

    @Override
    public void onScanStatusChanged(long downloadId, int virusStatus, String message, long extra) {
        DownloadInfo info = DownloadController.getInstance().getDownloadInfo(downloadId);
        if (info != null) {
            // hasClick is false, so the status-icon broadcast is only added later when
            // applyFinishedState sees status 3.
            Notification notification = buildNotification(info, false);
            applyFinishedState(notification, virusStatus, downloadId, info);
            // The broadcast goes out only for a scannable APK whose file still exists and whose
            // status is 3.
            if (VirusDownloadHandler.isApkScannable(info) && new File(info.filePath).exists()
                    && virusStatus == 3) {
                KBrowserService.getInstance().sendVirusStatusBroadcast(info, false);
            }
            // Posted even when applyFinishedState returned early; in that case the notification
            // has no auto-cancel flag.
            notificationManager.notify(toNotificationId(info.downloadId),
                    notification);
        }
    }

    private static final int GROUP_NOTIFICATION_ID = 4096;

    /**
     * The id is cast to int before the offset is added; for example, download 7 becomes
     * notification 4103.
     */
    private static int toNotificationId(long downloadId) {
        return (int) downloadId + GROUP_NOTIFICATION_ID;
    }

    @SuppressLint("DefaultLocale")
    private static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1000) {
            return bytesPerSecond + "B/s";
        } else if (bytesPerSecond < 1000 * 1024) {// kb/s
            return String.format("%.0fKB/s", bytesPerSecond / 1024.0);
        } else if (bytesPerSecond < 1000 * 1024 * 1024) { // MB/s
            return String.format("%.1fMB/s", bytesPerSecond / (1024.0 * 1024));
        } else {// GB/s
            return String.format("%.2fGB/s", bytesPerSecond / (1024.0 * 1024 * 1024));
        }
    }

    /**
     * Keeps a moving window of up to five samples. The oldest is removed only when more than four
     * are already held. For example, with 100..500 stored, adding 600 leaves 200..600, which
     * averages to 400. A non-positive mean falls back to the current speed.
     */
    private synchronized long averageSpeed(long speed) {
        if (speedSamples.size() > 4) {
            speedSamples.removeFirst();
        }
        speedSamples.add(speed);

        long averageSpeed = 0;
        for (long sample : speedSamples) {
            averageSpeed += sample;
        }
        // The list is never empty here because a sample was just added.
        averageSpeed /= speedSamples.size();
        return averageSpeed > 0 ? averageSpeed : speed;
    }

    /**
     * Reasons 12, 13 and 1006 turn the title to color gg and hide the subtitle. Any other reason
     * keeps the subtitle from applyPausedState() and switches the bar to mode 8.
     */
    private String applyStatusText(Notification notification, DownloadInfo info, int errorCode) {
        String text = ""; // 如果失败和网络错误要更新标题
        switch (errorCode) {
        case 12:
            text = context.getResources().getString(R.string.i0);
            setTitleText(notification, View.VISIBLE, text, R.color.gg);
            setSubtitleText(notification, View.GONE, "", R.color.gp);
            // Reason 12 uses status icon 2, while 13 and 1006 below use icon 7.
            setStatusIcon(notification, View.VISIBLE, 2);
            break;
        case 13:
            text = context.getResources().getString(R.string.i1);
            setTitleText(notification, View.VISIBLE, text, R.color.gg);
            setSubtitleText(notification, View.GONE, "", R.color.gp);
            setStatusIcon(notification, View.VISIBLE, 7);
            break;
        case 1006:
            text = context.getResources().getString(R.string.hx);
            setTitleText(notification, View.VISIBLE, text, R.color.gg);
            setSubtitleText(notification, View.GONE, "", R.color.gp);
            setStatusIcon(notification, View.VISIBLE, 7);
            break;
        default:
            text = context.getResources().getString(R.string.hu);
            setTitleText(notification, View.VISIBLE, text, R.color.gp);
            // Replaces the mode-4 bar set by applyPausedState with the mode-8 bar.
            setProgressBars(notification, 8, (int) info.getProgressPercent(),
                    false);
            break;
        }
        return text;
    }

    /**
     * Reasons 1006 and 1008 hide the subtitle. Any other reason leaves the size subtitle set by
     * applyFailedState() in place.
     */
    private String applyCodeText(Notification notification, int errorCode) {
        String text = "";
        switch (errorCode) {
        case 1006:
            text = context.getResources().getString(R.string.hx);
            setTitleText(notification, View.VISIBLE, text, R.color.gg);
            setSubtitleText(notification, View.GONE, "", R.color.gp);
            break;
        case 1008:
            text = context.getResources().getString(R.string.hz);
            setTitleText(notification, View.VISIBLE, text, R.color.gg);
            setSubtitleText(notification, View.GONE, "", R.color.gp);
            break;
        default:
            text = context.getResources().getString(R.string.jf);
            setTitleText(notification, View.VISIBLE, text, R.color.gg);
            break;
        }
        return text;
    }

    private void applyDownloadingState(Notification notification, DownloadInfo info, long speed) {
        // The title holds the remaining time, computed from the averaged speed; when the total is
        // unknown it becomes INVISIBLE, which keeps its layout space. Each progress update adds
        // one speed sample here.
        setTitleText(notification, info.isTotalKnown() ? View.VISIBLE : View.INVISIBLE, DownloadUtils.formatRemainingTime(info.totalSize - info.downloadedSize,
				averageSpeed(speed)), R.color.gp);// 剩余时间
        // The subtitle shows the instantaneous speed, not the average.
        setSubtitleText(notification, View.VISIBLE, formatSpeed(speed), R.color.gp);// 速度信息
        // The bar is indeterminate when the total size is unknown.
        setProgressBars(notification, 2, (int) info.getProgressPercent(),
                !info.isTotalKnown()); // 进度
        // Keeps a running download from being removed by the user's clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;
    }

    private void applyPausedState(Notification notification, DownloadInfo info) {
        setStatusIcon(notification, View.VISIBLE, 1);
        setSubtitleText(notification, View.VISIBLE, DownloadUtils.formatProgress(info.totalSize, info.downloadedSize), R.color.gp);
        setProgressBars(notification, 4, (int) info.getProgressPercent(),
                false);
    }

    private void setTitleText(Notification notification, int visibility, String text, int color) {
        notification.contentView.setTextViewText(R.id.sv, text);
        notification.contentView.setViewVisibility(R.id.sv, visibility);
        // The color argument is a resource id, resolved to a color value here.
        notification.contentView.setTextColor(R.id.sv, context.getResources()
                .getColor(color));
    }

    private void setSubtitleText(Notification notification, int visibility, String text, int color) {
        notification.contentView.setTextViewText(R.id.su, text);
        notification.contentView.setViewVisibility(R.id.su, visibility);
        notification.contentView.setTextColor(R.id.su, context.getResources()
                .getColor(color));
    }

    private void applyFailedState(Notification notification, DownloadInfo info) {
        // Failed layout: shows ng with image lv in nf and hides nh and sm; mode 4 selects progress
        // bar ja.
        notification.contentView.setViewVisibility(R.id.ng, View.VISIBLE);
        notification.contentView.setImageViewResource(R.id.nf,
                R.drawable.lv);
        notification.contentView.setViewVisibility(R.id.nh, View.GONE);
        notification.contentView.setViewVisibility(R.id.sm, View.GONE);
        setSubtitleText(notification, View.VISIBLE, DownloadUtils.formatProgress(info.totalSize, info.downloadedSize),
                R.color.gp);
        setProgressBars(notification, 4, (int) info.getProgressPercent(),
                false);
    }

    private void applyWaitingState(Notification notification, DownloadInfo info) {
        setStatusIcon(notification, View.VISIBLE, 2);
        // If the title cannot be set, the error is logged and the rest of the waiting layout is
        // still applied.
        try {
            setTitleText(notification, View.VISIBLE, context.getString(R.string.i2), R.color.gp);
        } catch (Exception e) {
			DebugLog.log("waitingNotifyPlus", e.toString());
        }
        setSubtitleText(notification, View.VISIBLE, DownloadUtils.formatProgress(info.totalSize, 0), R.color.gp);
        // Replaces the text just set with one that uses the real downloaded size; the visibility
        // and color from the line above remain.
        notification.contentView.setTextViewText(R.id.su,
                DownloadUtils.formatProgress(info.totalSize, info.downloadedSize));
        // Waiting shows an indeterminate mode-8 bar at 0 percent.
        setProgressBars(notification, 8, 0, true);
    }

    /**
     * mode 2, 8 or 4 shows the progress bar j_, jb or ja; any other mode hides all of them.
     */
    private void setProgressBars(Notification notification, int mode, int progressPercent,
            boolean indeterminate) {
        // All three bars always receive the same max, progress and indeterminate values; only
        // their visibility depends on mode. Mode 1, as used by applyFinishedState, hides all
        // three.
        notification.contentView.setProgressBar(R.id.j_, 100, progressPercent,
                indeterminate);
        notification.contentView.setViewVisibility(R.id.j_, (mode == 2) ? View.VISIBLE
                : View.GONE);
        notification.contentView.setProgressBar(R.id.jb, 100, progressPercent,
                indeterminate);
        notification.contentView.setViewVisibility(R.id.jb, (mode == 8) ? View.VISIBLE
                : View.GONE);
        notification.contentView.setProgressBar(R.id.ja, 100, progressPercent,
                indeterminate);
        notification.contentView.setViewVisibility(R.id.ja, (mode == 4) ? View.VISIBLE
                : View.GONE);
    }

    private void setStatusIcon(Notification notification, int visibility, int status) {
        // ly is kept for any status not listed; for example, status 1 (paused) and status 4 both
        // show ly.
        int iconResource = R.drawable.ly;
        // The visibility applies to view nh, while the icon is set on view ne.
        notification.contentView.setViewVisibility(R.id.nh, visibility);
        switch (status) {
        case 2:
        case 3:
        case 6:
        case 8:
        case 9:
            iconResource = R.drawable.lx;
            break;
        case 7:
            iconResource = R.drawable.lv;
            break;
        case 10:
            iconResource = R.drawable.lw;
            break;
        default:
            break;
        }
        notification.contentView.setImageViewResource(R.id.ne,
                iconResource);
    }

    private void setFileTypeIcon(Notification notification, DownloadInfo task) {
        int fileIconResource = getFileIconRes(task);
        notification.contentView.setImageViewResource(R.id.sn,
                fileIconResource);
    }

    /**
     * Returns mm when task is null, the type is empty, or the type is not one of the listed names.
     */
    private int getFileIconRes(DownloadInfo task) {
        int fileIconRes = R.drawable.mm;
        String fileType = null;
        if (task != null) {
            String filePath = task.filePath;
            String fileName = task.url;
            // The file path is tried first; the URL is the second source when the path yields an
            // empty type or "other". For example, a path giving "other" and a URL giving "apk"
            // selects m5.
            fileType = FileTypeUtils2.getFileType(filePath);
            if (TextUtils.isEmpty(fileType) || fileType.equals("other")) {
                fileType = FileTypeUtils2.getFileType(fileName);
            }
            if (!TextUtils.isEmpty(fileType)) {
                if (fileType.equals("apk"))
                    fileIconRes = R.drawable.m5;
                else if (fileType.equals("audio"))
                    fileIconRes = R.drawable.mj;
                else if (fileType.equals("video"))
                    fileIconRes = R.drawable.mv;
                else if (fileType.equals("pic"))
                    fileIconRes = R.drawable.mo;
                else if (fileType.equals("doc"))
                    fileIconRes = R.drawable.mb;
                else if (fileType.equals("zip"))
                    fileIconRes = R.drawable.mw;
                else if (fileType.equals("offline_pages"))
                    fileIconRes =R.drawable.gy;
                else
                    fileIconRes = R.drawable.mm;
            }
        }
        return fileIconRes;
    }

    @SuppressLint("DefaultLocale")
    private void applyFinishedState(Notification notification, int virusStatus, long downloadId,
            DownloadInfo info) {
      // Finished layout: ng is shown, nh and sm are hidden, and mode 1 hides every progress bar.
      notification.contentView.setViewVisibility(R.id.ng, View.VISIBLE);
      notification.contentView.setViewVisibility(R.id.nh, View.GONE);
      notification.contentView.setViewVisibility(R.id.sm, View.GONE);
      setFileTypeIcon(notification, info);
      setProgressBars(notification, 1, 100, true);
      boolean opensScanResult = true;
      String title = null;
      // Statuses 1, 2 and 3 set a title and text color and keep opensScanResult true. Any other
      // value shows title i6 and clears it. Status 3 also shows sm and hides nh and ng.
      switch (virusStatus) {
          case 1:
              title = context.getString(R.string.ie);
              notification.contentView.setTextColor(R.id.sv, context.getResources().getColor(
                      R.color.c4));
              break;
          case 2:
              int titleColor = context.getResources().getColor(R.color.hj);
              notification.contentView.setTextColor(R.id.sv, titleColor);
              title = context.getString(R.string.if_rr1);
              break;
          case 3:
              title = context.getString(R.string.ih);
              notification.contentView.setTextColor(R.id.sv, context.getResources().getColor(
                      R.color.c1));
  
              notification.contentView.setViewVisibility(R.id.sm, View.VISIBLE);
              notification.contentView.setViewVisibility(R.id.nh, View.GONE);
              notification.contentView.setViewVisibility(R.id.ng, View.GONE);
              break;
          default:
              int defaultColor = context.getResources().getColor(R.color.hj);
              notification.contentView.setTextColor(R.id.sv, defaultColor);
              title = context.getString(R.string.i6);
              opensScanResult = false;
              break;
      }
      setTitleText(notification, View.VISIBLE,title, R.color.gp);

        // If totalSize is negative, the size of the readable file on disk is used, otherwise
        // downloadedSize. For example, totalSize -1 with a 2,048-byte file shows 2,048 bytes.
        long fileTotalSize = info.downloadedSize;
        try {
            if (info.totalSize < 0 && !TextUtils.isEmpty(info.filePath)) {
                File file = new File(info.filePath);
                if (file.exists() && file.canRead()) {
                    fileTotalSize = file.length();
                }
            }
        } catch (Exception e) {
            // ignore exception
            e.printStackTrace();
        }
        long fileSize = info.totalSize >= 0 ? info.totalSize : fileTotalSize;
        setSubtitleText(notification, View.VISIBLE, DownloadUtils.formatFileSize(fileSize), R.color.gp);
          // 设置通知栏点击跳转
          if (opensScanResult) {
              // Tapping opens an activity with the download id and virus status as extras; the
              // download id is the request code, so each task keeps its own PendingIntent.
              Intent intent = new Intent("com.drarivik.intent.action.nofity_manager_virus_onclick");
              final Bundle bundle = new Bundle();
              bundle.putBoolean("com.drarivik.intent.action.nofity_manager_virus_onclick", true);
              bundle.putLong("com.drarivik.browser.screen.DownloadTask.id", downloadId);
              bundle.putInt("com.drarivik.browser.DownloadTask.virus", virusStatus);
              intent.putExtras(bundle);
              PendingIntent contentIntent = PendingIntent.getActivity(
                      context, (int) downloadId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
              notification.contentIntent = contentIntent;
  
              if (virusStatus == 3) {
                  // For status 3 the status-icon broadcast is attached as well, the same way
                  // setClickIntent does it.
                  setClickIntent(notification, info);
              }
          } else {
              // When the file exists, tapping sends an open broadcast carrying the id. When it
              // does not, the method returns before auto-cancel and leaves the activity intent set
              // by buildNotification.
              if (info.filePath != null && new File(info.filePath).exists()) {
                  Intent intentClick = new Intent();
                  intentClick.setAction("cmb.com.drarivik.intent.action.download_nofity_onopen");
                  intentClick.putExtra("download_notification_status_key_id",
                          (int) downloadId);
                  PendingIntent pIntentClick = PendingIntent.getBroadcast(context, (int) downloadId,
                          intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
  
                  notification.contentIntent = pIntentClick;
              } else {
                  return;
              }
          }
          notification.flags |= Notification.FLAG_AUTO_CANCEL;
      }

    /**
     * Ensures the channel exists and builds a notification with layout ac, the file name in sw and
     * the tray icon also shown in so. Its content intent opens BrowserActivity with the
     * DownloadInfo and START_INTENT_TYPE 7. A SecurityException is swallowed and leaves no content
     * intent. hasClick adds the status-icon broadcast. when is set to now; callers may overwrite
     * it.
     */
    private Notification buildNotification(DownloadInfo task, boolean hasClick) {

        ApiCompatibilityUtils.ensureNotificationChannelCreated("CM Browser");
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "CM Browser");
        int icTrayId = android.R.drawable.stat_sys_download_done;
        // On a matching custom ROM the system download-done icon is used, or the system download
        // icon while task.state is 2; on any other device p8 is always used.
        if (isCustomRom) {
            if (task.state == 2) {
                icTrayId = android.R.drawable.stat_sys_download;
            }
        } else {
            icTrayId = R.drawable.p8;
        }
        notificationBuilder.setSmallIcon(icTrayId);
        final Notification notification = ApiCompatibilityUtils.getNotification(notificationBuilder);
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.ac);
        notification.contentView.setTextViewText(R.id.sw, getFileName(context.getResources(), task));
        notification.contentView.setImageViewResource(R.id.so, icTrayId);

        try {

            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("download_item_info", task);
            intent.putExtra("START_INTENT_TYPE", 7);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notification.contentIntent = PendingIntent.getActivity(context,
                    (int) task.downloadId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (SecurityException e) {
        }
        if (hasClick) {
            setClickIntent(notification, task);
        }

        notification.when = System.currentTimeMillis();
        return notification;
    }

    /**
     * Returns "" when the name taken from the path is null or empty.
     */
    private static CharSequence getFileName(Resources resources, DownloadInfo task) {
        String downloadFileName = "";
        downloadFileName = DownloadManager.getFileNameFromPath(task.filePath);
        if (TextUtils.isEmpty(downloadFileName))
            downloadFileName = "";
        return downloadFileName;
    }
}
