package com.drarivik.download_refactor.dinterface;

import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.DownloadTask;

import java.util.ArrayList;

/**
 * What the download manager reports to its owner. status is a group of DownloadStatusMapper
 * (1, 2, 4, 8, 16), errorCode its mapped code.
 */
public interface IInnDownloadObserver {
    void onContinuingStateChanged(long id, int continuingState);

    void onDownloadResult(long id, int status, int errorCode);

    void reportBytes(long id, long current, long total, long speed);

    void onListLoaded(ArrayList<DownloadInfo> list);

    void onTaskUpdated(boolean succ, long id, DownloadInfo info);

    void onTasksRemoved(boolean succ, long[] ids);

    void onVirusChecked(long id, int result, String virusName, long embededTaskId);

    void onDownloadViewChanged(com.drarivik.browser.view.impl.DownloadInfo view);

    DownloadTask findTask(long id);

    void notifyStarted();
}
