package com.drarivik.download_refactor;

import android.content.Context;
import android.util.Pair;

import com.drarivik.download_refactor.dinterface.IContinuingStatusChange;
import com.drarivik.download_refactor.dinterface.IProgressChange;
import com.drarivik.download_refactor.dinterface.IStatusChange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

/**
 * One download as the manager holds it: the stored row (filled by DownloadProvider.loadTask), the
 * flags that stop it, and the DownloadTask2 that runs it on the executor.
 */
public class DownloadTask {
    public long downloadId = -1;
    /** The address the file comes from. */
    public String uri;
    /** The target file. */
    public String filePath;
    /** The partial (temp) file while the download runs. */
    public String tempPath;
    /** A folder to fall back to when the target's folder can't be written. */
    public String fallbackDir;
    /** The content type known so far; the first response replaces it. */
    public String mimeType;
    public String userAgent;
    public String etag;
    /** The page the download was started from. */
    public String referer;
    public long totalSize = -1;
    public long downloadedSize;
    /** Running time of all runs so far, in ms. */
    public long downloadTime;
    public long lastModified;
    public int status = 189;
    /** 1 removes the files when the run ends; any other non-zero value cancels. */
    public int priority;
    /** 1 pauses a running download. */
    public int cancelFlag;
    public int allowedNetworkTypes = 6;
    public int retryCount;
    public int progressCount;
    public int continuingState;
    public int virusStatus;
    public final List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();

    private final Context context;
    private final NetworkHelper networkHelper;
    private final DownloadTrimmer trimmer;
    private final IStatusChange statusListener;
    private final IProgressChange progressListener;
    private final IContinuingStatusChange continuingListener;
    private volatile int stopStatus;
    private Future<?> future;

    public DownloadTask(Context context, NetworkHelper networkHelper, DownloadTrimmer trimmer,
            IStatusChange statusListener, IProgressChange progressListener,
            IContinuingStatusChange continuingListener) {
        this.context = context;
        this.networkHelper = networkHelper;
        this.trimmer = trimmer;
        this.statusListener = statusListener;
        this.progressListener = progressListener;
        this.continuingListener = continuingListener;
    }

    public List<Pair<String, String>> getHeaders() {
        return headers;
    }

    /** Queues a run unless one is queued or running. */
    public synchronized boolean start(DownloadExecutor executor) {
        if (isRunning()) {
            return false;
        }
        future = executor.submit(new DownloadTask2(context, networkHelper, this, trimmer,
                progressListener, continuingListener));
        return true;
    }

    public synchronized boolean isRunning() {
        return future != null && !future.isDone();
    }

    /** Clears the stop flags so the next start runs. */
    public synchronized void resume() {
        cancelFlag = 0;
        stopStatus = 0;
    }

    /** Stops a run: a read in progress ends as paused (194). */
    public synchronized void cancel() {
        cancelFlag = 1;
        stopStatus = 194;
    }

    /** Stops a run with reason as its status, e.g. 197 to wait for Wi-Fi. */
    public synchronized void pause(int reason) {
        cancelFlag = 1;
        stopStatus = reason;
    }

    public boolean isStopRequested() {
        return stopStatus != 0;
    }

    public int getStopStatus() {
        return stopStatus;
    }

    /** A status met on the way; listeners hear it only when it changes. */
    public void setStatus(int status) {
        if (this.status != status) {
            notifyStatus(status);
        }
    }

    public void notifyStatus(int status) {
        this.status = status;
        if (statusListener != null) {
            statusListener.onStatusChanged(downloadId, status);
        }
    }

    public DownloadInfo toDownloadInfo() {
        DownloadInfo info = new DownloadInfo();
        info.downloadId = downloadId;
        info.name = uri;
        info.url = filePath == null ? null : DownloadManager.getFileNameFromPath(filePath);
        info.filePath = filePath;
        info.mimeType = mimeType;
        info.referrer = referer;
        info.totalSize = totalSize;
        info.downloadedSize = downloadedSize;
        info.state = DownloadStatusMapper.getStatusGroup(status);
        info.errorCode = DownloadStatusMapper.toErrorCode(status);
        info.createdDate = new Date(lastModified);
        info.pauseReason = virusStatus;
        info.progressCount = progressCount;
        return info;
    }
}
