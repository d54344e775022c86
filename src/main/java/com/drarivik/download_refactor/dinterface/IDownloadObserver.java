package com.drarivik.download_refactor.dinterface;

import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.DownloadTask;

import java.util.ArrayList;

/**
 * A screen or the notification shade following the downloads through DownloadController.
 */
public interface IDownloadObserver {
    void setDownloadInfoList(ArrayList<DownloadInfo> list);

    void onTaskUpdated(boolean succ, long downloadId, DownloadInfo info);

    void onTasksRemoved(boolean succ, long[] downloadIds);

    void setDownloadView(com.drarivik.browser.view.impl.DownloadInfo downloadView);

    void onStatusChanged(long downloadId, int state, int errorCode);

    void onProgressChanged(long downloadId, long downloadedSize, long totalSize, long speed);

    void onScanStatusChanged(long downloadId, int virusStatus, String message, long extra);

    DownloadTask getDownloadTask(long downloadId);
}
