package com.drarivik.download_refactor;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * What the screens and the shade know of one download. It travels between the processes as a
 * Serializable extra. state is a status group of DownloadStatusMapper (1 pending, 2 running,
 * 4 waiting, 8 done, 16 failed), errorCode its mapped code.
 */
public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long downloadId;
    /** The address the file comes from. */
    public String name;
    /** The file name shown while there is no file path yet. */
    public String url;
    public String filePath;
    public String mimeType;
    public String referrer;
    public Date createdDate;
    public long totalSize = -1;
    public long downloadedSize;
    public int state;
    public int errorCode;
    /** The virus scan status of the file. */
    public int pauseReason;
    public int progressCount;

    public String getFileName() {
        if (!TextUtils.isEmpty(filePath)) {
            return new File(filePath).getName();
        }
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileUri() {
        return Uri.fromFile(new File(filePath)).toString();
    }

    public boolean isTotalKnown() {
        return totalSize > 0;
    }

    /** 0 to 100; 0 while the size is unknown. */
    public long getProgressPercent() {
        if (totalSize <= 0) {
            return 0;
        }
        return Math.min(100, downloadedSize * 100 / totalSize);
    }

    /** Notifications are keyed by the download id. */
    public int getNotificationId() {
        return (int) downloadId;
    }
}
