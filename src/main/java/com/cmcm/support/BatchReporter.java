/*
 * Decides when to upload cached report files and runs each upload on a background thread. Both
 * tryReport and the timer go through report. It uploads when the wifi interval has passed since
 * the stored last report time, or when either of the two cache directories holds at least
 * maxBatchCount files, and it then schedules a one-shot timer whose delay depends on the network
 * type. The running flag, guarded by runningLock, allows one upload at a time, and timerLock
 * guards the single timer. init must run first because the other methods read config, context and
 * timeStore.
 */
package com.cmcm.support;

import android.content.Context;
import android.util.Log;

import com.drarivik.browser.scheduling.ThreadManager;

import java.io.File;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uploads cached report files in batches, either when the report interval has
 * passed or when enough files have piled up. Between uploads a timer retries,
 * and the oldest cached files are deleted once their number reaches the limit.
 */
public class BatchReporter {
    /**
     * Extra wait added to the time left in the interval when the timer is scheduled.
     */
    public static int delayMillis = 5000;
    /**
     * File count in one cache directory that forces an upload before the interval has passed.
     */
    public static int maxBatchCount = 30;

    /**
     * Orders entries oldest timestamp first, so the queue in cleanOldFiles polls the oldest file
     * first.
     */
    public static Comparator<FileEntry> fileAgeComparator = new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry fileEntry, FileEntry fileEntry2) {
            return Long.compare(fileEntry.getTimestamp(), fileEntry2.getTimestamp());
        }
    };

    private SupportConfig config = null;
    private ReporterConfig reporterConfig = null;
    private BatchUploader uploader = new BatchUploader();
    private ReportTimeStore timeStore = null;

    private int batchSize = -1;
    private int batchType = 0;
    private String cacheDir = null;
    private String sessionKey = null;
    private volatile boolean running = false;
    private final Object runningLock = new Object();
    private Context context = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private final Object timerLock = new Object();

    public boolean init(SupportConfig config, Context context, ReporterConfig reporterConfig, String sessionKey,
                        ReportTimeStore timeStore) {
        this.context = context;
        this.reporterConfig = reporterConfig;

        this.config = config;

        batchSize = reporterConfig.getBatchSize();
        batchType = reporterConfig.getBatchType();

        if (context.getFilesDir() != null) {
            // cacheDir stays null when getFilesDir returns null, and the slash separates the files
            // dir from the policy's directory name.
            cacheDir = context.getFilesDir().getAbsolutePath() + "/";
            cacheDir += this.config.getPolicy().getCacheDirName();
        }

        this.sessionKey = sessionKey;
        this.timeStore = timeStore;
        return true;
    }

    /**
     * Starts a report unless one is already running.
     */
    public void tryReport() {
        if(config != null && config.isEnabled()) {
            synchronized (runningLock) {
                // The lock is released before report runs, so two callers can both pass here;
                // report tests running again under the lock.
                if (running) return;
            }
            report();
        }
    }

    protected void report() {
        if (shouldReport()) {
            synchronized (runningLock) {
                if (!running) {
                    if (timeStore != null) {
                        // The time is stamped before the upload starts, so shouldReport and
                        // computeDelay measure from this moment.
                        timeStore.setLastReportTime(System.currentTimeMillis());
                    }
                    startUpload();
                }
            }
            // Cancelled even when an upload was already running, because scheduleTimer only
            // creates a timer when none exists.
            cancelTimer();
        }

        // Runs on every call, so a timer stays pending unless computeDelay finds no usable
        // network.
        scheduleTimer();
    }

    private boolean shouldReport() {
        long now = System.currentTimeMillis();
        // Without a timeStore the elapsed time is 0, so only the file count can trigger a report.
        if (now - (timeStore != null ? timeStore.getLastReportTime() : now) < config.getPolicy().getWifiInterval()) {
            for (int i = 0; i < 2; i++) {
                int fileCount = ReportStorage.getFileCount(context, i, config.getPolicy().getCacheKey());
                if (fileCount >= maxBatchCount) return true;
            }

            return false;
        }
        return true;
    }

    private void scheduleTimer() {
        synchronized (timerLock) {
            long delay = computeDelay();

            if (delay >= 0) {
                // An existing timer is left in place, so its earlier delay stands.
                if (timer == null) {
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Clearing the fields first lets the scheduleTimer call inside
                            // tryReport create a new timer.
                            cancelTimer();
                            tryReport();
                        }
                    };

                    timer.schedule(timerTask, delay);
                }
            }
        }
    }

    private long computeDelay() {
        long delay = -1;

        int connectionType = NetworkUtil.getNetworkType(context);
        // Codes 2, 4, 8 and 16 from NetworkUtil select the wifi or mobile interval, and any other
        // code returns -1 so no timer is set.
        if (connectionType == 2) {
            delay = config.getPolicy().getWifiInterval();
        } else if (connectionType == 4 || connectionType == 8 || connectionType == 16) {
            delay = config.getPolicy().getMobileInterval();
        } else {
            return delay;
        }

        long now = System.currentTimeMillis();
        // Without a timeStore the elapsed time is 0. The delay is the time left in the interval plus
        // delayMillis. For example, an interval of 60000 with the last report 20000 ms ago gives
        // 60000 - 20000 + 5000 = 45000. Once the interval has passed, early is at most 0 and the
        // full interval is used.
        long early = delay - (now - (timeStore != null ? timeStore.getLastReportTime() : now)) + delayMillis;
        if (early > 0) delay = early;

        return delay;
    }

    private void cancelTimer() {
        if (ReportStorage.DEBUG) {
            Log.d("KSupport", "clear batch timer");
        }

        synchronized (timerLock) {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
        }
    }

    private String getUrlForType(int reportTypeCode) {
        return reporterConfig == null ? null : reporterConfig.getUrl(reportTypeCode);
    }

    private void startUpload() {
        synchronized (runningLock) {
            // Set on the caller's thread before posting, so a second report call sees it at once.
            running = true;
        }
        ThreadManager.post(3, new Runnable() {

            @Override
            public void run() {
                try {
                    BatchUploader.log(" BATCH REPORTER STARTED ........");
                    for (int i = 0; i < 2; i++) {
                        // Old files are pruned for both types, even when the upload for type 1 is
                        // skipped off wifi.
                        cleanOldFiles(i);
                        if (i != 0 && !NetworkUtil.isWifi(context))
                            continue;
                        File cacheRoot = ReportStorage.getCacheDir(context, i, config.getPolicy().getCacheKey());
                        if (cacheRoot == null) continue;
                        File[] cachedFiles = cacheRoot.listFiles();
                        if (cachedFiles == null || cachedFiles.length == 0) continue;

                        BatchUploader.log(" -> ICH DIR : " + cacheRoot.getAbsolutePath());
                        int result = -1;
                        if (config != null && config.isEnabled()) {
                            if (config.isDebug()) {
                                result = uploader.upload("http://203.0.113.10/c/",
                                        cachedFiles, reporterConfig.getTableConfig(), sessionKey, batchSize,
                                        cacheDir, batchType, config.getUploadOptions());
                            } else {
                                result = uploader.upload(getUrlForType(i),
                                        cachedFiles, reporterConfig.getTableConfig(), sessionKey, batchSize,
                                        cacheDir, batchType, config.getUploadOptions());
                            }
                        }

                        // The result stays -1 when config is null or disabled, and -1 stops the
                        // loop before the remaining type.
                        if (result == -1) break;
                    }
                } finally {
                    // Cleared in finally so that an exception during upload does not block later
                    // reports.
                    synchronized (runningLock) {
                        running = false;
                    }
                }
            }
        });
    }

    void cleanOldFiles(int reportTypeCode) {
        File cacheRoot = ReportStorage.getCacheDir(context, reportTypeCode, config.getPolicy().getCacheKey());

        if (cacheRoot == null) return;

        File[] cachedFiles = cacheRoot.listFiles();
        // Nothing is deleted until the directory holds at least getMaxFileCount entries, and that
        // count includes subdirectories, which are then skipped.
        if((cachedFiles == null) || (cachedFiles.length < config.getPolicy().getMaxFileCount())) return;

        Queue<FileEntry> files = new PriorityQueue<FileEntry>(config.getPolicy().getMaxFileCount(), fileAgeComparator);
        for (File file : cachedFiles) {
            if(file.isFile() == false) continue;

            files.add(new FileEntry(BatchUploader.parseTimestamp(file.getName()), file));
        }

        // Deletes up to getDeleteCount oldest files; with 100 files and a delete count of 20, the
        // 20 smallest timestamps go.
        int deletionCount = config.getPolicy().getDeleteCount();
        while (deletionCount > 0) {
            FileEntry entry = files.poll();
            if(entry == null) break;

            entry.getFile().delete();
            deletionCount--;
        }
    }

    /**
     * Pairs a file with the timestamp parsed from its name, so files can be ordered by age.
     */
    public class FileEntry {
         private long timestamp;
         private File file;

        public FileEntry(long timestamp, File file) {
            this.timestamp = timestamp;
            this.file = file;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public File getFile() {
            return file;
        }
    }
}
