/*
 * Downloads one file over HTTP into a partial file, optionally in several parallel ranges, and
 * records status and progress in the download provider. run() makes a Looper on the calling
 * thread, and a Handler on it drives three steps: start the request, start chunks, and handle a
 * finished chunk. Each DownloadChunk runs on its own thread, writes into segments of the shared
 * PartialFile, and posts back to the handler when done. The shared DownloadState advances
 * continuingState from 0 (one chunk) through 1 (a probe range request), 2 (splitting) and 3
 * (draining segments), or to -1 when splitting cannot be used. finishDownload closes or syncs the
 * file, renames it into place on success, writes the final status and quits the looper.
 */
package com.drarivik.download_refactor;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.browser.report.DownloadFailReport;
import com.drarivik.browser.report.DownloadRateReport;
import com.drarivik.browser.utils.MimeTypes;
import com.drarivik.browser.utils.StringUtils;
import com.drarivik.browser.utils.FileNameUtils;
import com.drarivik.download_refactor.db.DownloadProvider;
import com.drarivik.download_refactor.dinterface.IContinuingStatusChange;
import com.drarivik.download_refactor.dinterface.IProgressChange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Each instance handles one DownloadTask; run() blocks its thread until finishDownload or an error
 * quits the looper.
 */
public class DownloadTask2 implements Runnable {

    private final Context context;
    private final DownloadTask task;
    private final DownloadTrimmer trimmer;

    /**
     * Partial file that holds downloaded segments; stays null until prepareFile resumes or creates
     * it, and is shared by all chunk threads.
     */
    private PartialFile file;

    /** Current transfer state of this download. */
    private DownloadState state;

    /**
     * Non-null only while run() is inside Looper.loop(); isRunning() reads it, and chunk threads
     * post their completion through it.
     */
    private Handler handler;

    /**
     * Number of chunk threads currently inside DownloadChunk.run(); changed only under the
     * DownloadTask2 monitor and read by onChunkFinished to see whether others are still working.
     */
    private int activeThreads = 0;
    /**
     * Number of chunks currently inside readBody; a failing probe chunk with another stream active
     * is turned into success with continuingState -1 instead of a failure.
     */
    private int activeStreams = 0;

    /**
     * chunks and futures are parallel lists: startChunk appends to both together, so index i in
     * one matches index i in the other.
     */
    private ArrayList<DownloadChunk> chunks = new ArrayList<DownloadChunk>();
    private ArrayList<Future<?>> futures = new ArrayList<Future<?>>();
    private final IProgressChange progressListener;
    private final DownloadProvider provider;
    private final IContinuingStatusChange continuingStatusListener;
    private long startTime;
    private final NetworkHelper networkMonitor;

    /**
     * Failure category passed to the fail report; set next to a failing status and reset to 0 once
     * reported.
     */
    private int failureType = 0;

    public DownloadTask2(Context context, NetworkHelper networkMonitor, DownloadTask task,
            DownloadTrimmer trimmer, IProgressChange progressListener, IContinuingStatusChange continuingStatusListener) {
        this.context = context;
        this.networkMonitor = networkMonitor;
        this.task = task;
        this.trimmer = trimmer;
        this.progressListener = progressListener;
        this.continuingStatusListener = continuingStatusListener;
        // The provider is a singleton; every status, progress and state write for this download
        // goes through it.
        provider = DownloadProvider.getInstance();
    }

    /**
     * Mutable per-run copy of the task's persisted fields plus throttling counters; it is rebuilt
     * by startRequest and most updates are made while holding its monitor.
     */
    static class DownloadState {
        public int method;
        public URL url;
        public String uriString;
        public String filePath;
        public String tempPath;
        /** Content-Disposition header value from first response. */
        public String contentDisposition;
        /** Content-Location header value from first response. */
        public String contentLocation;
        public String mimeType;
        /** ETag header value from first response. */
        public String etag;

        /**
         * Total size of the file we're donwloading, as declared by the server
         * via {@code Content-Length} during a {@code HTTP 200} response header.
         * This may be {@code -1} before the server has been contacted.
         */
        public long totalBytes = -1;

        /**
         * Current number of bytes that we've downloaded to the partial file,
         * possibly including gaps due to sparse writes.
         */
        public long currentBytes = 0;
        /**
         * Bytes and time at the last progress callback; reportProgress uses them to throttle
         * notifications.
         */
        public long lastNotifyBytes = 0;
        public long lastNotifyTime = 0;
        /**
         * Bytes and time at the last provider write of current_bytes; saveProgress uses them to
         * throttle database writes.
         */
        public long lastWriteBytes = 0;
        public long lastWriteTime = 0;

        /**
         * Smoothed speed in bytes per second, together with the byte count and time of the last
         * speed sample.
         */
        public long speed;
        public long lastSpeedBytes;
        public long speedTime;

        public int retryCount = -1;
        /**
         * Number of parts the file size is divided into when the download switches to parallel
         * ranges.
         */
        public int splitCount = 3;

        public String referer = null;
        /**
         * 0 means a single whole-file chunk, 1 a probe range request is running, 2 the file is
         * being split, 3 remaining segments are being drained, and -1 means ranges are not used.
         */
        public int continuingState = 0;

        /**
         * Fields not set here keep their declared defaults, so url, etag and headers stay null
         * until startRequest and the first response fill them.
         */
        public DownloadState(DownloadTask task) {
            this.method = 0;
            // The stored type until response headers replace it.
            this.mimeType = MimeTypes.getMimeType(task.mimeType);
            this.uriString = task.uri;
            this.filePath = task.filePath;
            this.tempPath = task.tempPath;
            this.totalBytes = task.totalSize;
            this.currentBytes = task.downloadedSize;
        }
    }

    /**
     * True only between handler creation and the end of Looper.loop() in run().
     */
    public boolean isRunning() {
        return handler != null;
    }

    /**
     * Falls back to DownloadConstants.DEFAULT_USER_AGENT when the task gives a null or empty
     * value; addRequestHeaders calls it only when no User-Agent header was supplied.
     */
    private String getUserAgent() {
        String userAgent = task.userAgent;
        if (userAgent != null && !userAgent.equals("")) {
        } else {
            userAgent = DownloadConstants.DEFAULT_USER_AGENT;
        }
        return userAgent;
    }

    @Override
    public void run() {
        // An already complete URI finishes with 200 without opening a connection; state is still
        // null here, so writeStatus stores only the status.
        if (FileCompletionChecker.isComplete(task.uri)) {
            finishStatus(200, "", 0);
            return;
        }

        // Without a target path no file can be prepared, so the run ends with status 492 before
        // any looper is created.
        if (StringUtils.isNullOrEmpty(task.filePath)) {
            Log.d("downloads", "Download " + task.downloadId + " Invalid filename");
            finishStatus(492, "", 0);
            return;
        }
        // Prepares a looper on this worker thread so the handler below, and every message posted
        // by chunk threads, run on it one at a time.
        Looper.prepare();

        // 1: start request, 2: start chunks, 3: chunk finished
        handler = new Handler(Looper.myLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            startRequest();
                            break;
                        case 2:
                            startChunks(msg.arg1);
                            break;
                        case 3:
                            onChunkFinished((DownloadChunk) msg.obj);
                            break;
                    }
                } catch (Throwable t) {
                    try {
                        failureType = 1;
                        finishDownload(491);
                    } catch (Throwable ignored) {
                        return false;
                    } finally {
                        DownloadTask2.this.handler.getLooper().quit();
                    }
                }
                return false;
            }
        });

        // startTime is read by reportDownloadTime to add this run's elapsed time to the task.
        startTime = SystemClock.elapsedRealtime();
        handler.obtainMessage(1).sendToTarget();
        // Blocks until some path quits the looper; clearing handler afterwards makes isRunning()
        // return false.
        Looper.loop();
        handler = null;
    }

    /**
     * Handles message 1: rebuilds state from the task, opens or resumes the partial file, then
     * either finishes right away or starts the first chunks.
     */
    private void startRequest() {
        // Stores status 191 on the task before any file or network work.
        task.setStatus(191);
        state = new DownloadState(task);
        // Tags this thread's traffic for TrafficStats and attributes it to the application's uid;
        // chunk threads clear these tags when they end.
        TrafficStats.setThreadStatsTag(-0x000000ff);
        TrafficStats.setThreadStatsUid(context.getApplicationInfo().uid);

        try {
            state.url = new URL(state.uriString);
        } catch (MalformedURLException e) {
            Log.d("downloads", "Aborting request for download "
                    + task.downloadId + ": Bad request url: " + state.uriString);
            // A bad URL only sets the task status and quits; no provider status is written and
            // finishDownload is not called.
            task.setStatus(400);
            handler.getLooper().quit();
            return;
        }

        // state was just rebuilt from task, so contentDisposition is still null here and
        // file creation depends only on whether the path contains "downloadfile".
        prepareFile((state.contentDisposition != null
                ? UrlUtils.parseDisposition(state.contentDisposition) : null) != null
                || !state.filePath.contains("downloadfile"));
        // prepareFile leaves file null only after it has already called finishDownload, which has
        // quit the looper.
        if (file == null) {
            return;
        }
        assert file.isOpen();

        // Equal counts mean a previous run wrote every byte, so the file is finalized without a
        // request; with both at -1 and 0 this branch is not taken.
        if (state.currentBytes == state.totalBytes) {
            Log.i("downloads", "Skipping initiating request for download "
                    + task.downloadId + "; already completed");
            finishDownload(200);

        } else if (state.totalBytes > 0 && state.currentBytes > state.totalBytes) {
            Log.i("downloads", "Initiating request for download "
                    + task.downloadId + "failed, conflicting file size: "
                    + state.currentBytes + "/" + state.totalBytes);
            failureType = 2;
            finishDownload(489);

        } else if (state.currentBytes > 0 && state.continuingState == -1) {
            Log.i("downloads", "Initiating request for download "
                    + task.downloadId + "failed, continuing download is not supported: "
                    + state.currentBytes + "/" + state.totalBytes);
            failureType = 1;
            finishDownload(489);

        } else {
            // Retry count 0: this is the first attempt of this run.
            startChunks(0);
        }
    }

    /**
     * allowCreate controls whether an empty destination file is made now; resolveFileName calls
     * this again with true after choosing a new name.
     */
    private void prepareFile(boolean allowCreate) {
        try {

            File destination = new File(state.filePath);
            File parent = destination.getParentFile();
            // If the target directory is not usable, fallbackDir is tried instead.
            // tempPath is cleared so the partial file is created anew there.
            if ((parent != null) && !DownloadManager.isDirectoryUsable(parent.getPath(), null, false)) {
                // The fallback is used only when it is set, differs from the failing directory and
                // is itself usable; otherwise the download ends with 492.
                if (task.fallbackDir == null || task.fallbackDir.equals("") || task.fallbackDir.equals(parent.getPath())) {
                    finishDownload(492);
                    return;
                }
                if (!DownloadManager.isDirectoryUsable(new File(task.fallbackDir).getPath(), null, false)) {
                    finishDownload(492);
                    return;
                }
                state.filePath = task.fallbackDir + "/" + destination.getName();
                destination = new File(state.filePath);
                state.tempPath = null;
            }

            // Nothing downloaded and no known size means the old temp file holds nothing worth
            // resuming, so it is deleted and a fresh partial file will be created.
            if (task.downloadedSize == 0 && task.totalSize == -1 && !StringUtils.isNullOrEmpty(task.tempPath)) {
                new File(task.tempPath).delete();
                task.tempPath = null;
            }

            // The placeholder is deleted again by finishFile before the temp file is renamed over
            // it.
            if (!destination.exists() && allowCreate) {
                destination.createNewFile();
            }

            // Resuming reads saved segments and state from tempPath; only when that fails is a new
            // partial file created.
            if (file == null) {
                if (!resumePartialFile()) {
                    createPartialFile();
                }
            }

            // Marks the download as running in the provider now that the file is ready.
            writeStatus(192, "", 0);
            assert(file != null && file.isOpen());
        } catch (HttpStatusException e) {
            finishDownload(e.getStatusCode());
        } catch (Throwable t) {
            finishDownload(492);
        }
    }

    /**
     * Writes the URL, ETag and total size into the partial file's header, locking on the file so
     * chunk threads do not write it at the same time.
     */
    private void updateFileHeader() {
        synchronized (file) {
            assert (file != null && file.isOpen());
            file.setUrl(state.uriString);
            file.setEtag(state.etag);
            file.setTotalSize(state.totalBytes);
        }
    }

    /**
     * Chooses a new file name from the Content-Disposition header, makes it unique in the download
     * directory, then moves the partial file and the task to that path.
     */
    private void resolveFileName() {
        if (!TextUtils.isEmpty(state.contentDisposition)) {
            String newDisposition = FileNameUtils.parseFileName(state.contentDisposition, UrlUtils.getDomain(state.url.toString()), false);
            String targetPath = UrlUtils.guessFileName(state.url.toString(),newDisposition, state.mimeType,true);
            if (!TextUtils.isEmpty(targetPath)) {
                // getAvailableFileName picks a name that does not clash with existing files, so an
                // earlier download with the same name is not overwritten.
                String fileName = DownloadPathProvider.getAvailableFileName(targetPath,
                        DownloadPathProvider.getDownloadDir(""));
                state.filePath = DownloadPathProvider.getDownloadDir("") + fileName;
                state.tempPath = state.filePath + ".cmdownload";

                // The open partial file is pointed at the new temp path before prepareFile creates
                // the new destination placeholder.
                file.open(state.tempPath);
                prepareFile(true);

                // The task and any cached DownloadInfo are updated so later status writes and
                // listeners see the new path.
                task.filePath = state.filePath;
                DownloadInfo info = DownloadController.getInstance().getDownloadInfo(task.downloadId);
                if (null != info) {
                    info.filePath = state.filePath;
                }
            }
        }
    }

    /**
     * Persists the accumulated download time; a startTime of 0 means run() never reached the
     * looper, so nothing is added.
     */
    private void reportDownloadTime() {
        if (startTime != 0) {
            long endTime = SystemClock.elapsedRealtime();
            // Elapsed running time is added into downloadTime across runs.
            task.downloadTime += endTime - startTime;
            ContentValues updateValues = new ContentValues();
            updateValues.put("download_time", task.downloadTime);
            provider.updateDownload(task.downloadId, updateValues, null);
        }
    }

    /**
     * Handles message 3 on the looper thread: removes the chunk and its future, then either
     * schedules a retry or ends the download once no chunk thread is active.
     */
    private void onChunkFinished(DownloadChunk chunk) {
        int index = chunks.indexOf(chunk);
        assert(index != -1);
        chunks.remove(index);
        try {
            // Waits for the chunk's thread to finish its FutureTask; any exception from it is
            // ignored because the chunk has already stored its resultCode.
            futures.get(index).get();
        } catch (Exception e) {
        }
        futures.remove(index);

        // A chunk that chose 195 is retried unless ranges were marked unsupported; its retry count
        // goes back to startChunks as arg1.
        if (chunk.resultCode == 195 && state.continuingState != -1) {
            // The server delay is clamped to 5 to 60 seconds, for example 0 becomes 5000 ms and
            // 90000 becomes 60000 ms; when no other chunk thread is running the wait is 2000 ms
            // instead.
            int delay = chunk.retryDelay;
            if (delay < 5000) {
                delay = 5000;
            } else if (delay > 60000) {
                delay = 60000;
            }
            if (activeThreads == 0) {
                delay = 2000;
            }
            handler.sendMessageDelayed(handler.obtainMessage(2, chunk.retryCount, 0), delay);

        } else if (activeThreads <= 0) {
            finishDownload(chunk.resultCode);
        }
    }

    /**
     * Handles message 2 and the first start: starts chunk threads according to continuingState,
     * holding the state lock so state changes from chunk threads wait until all starts are done.
     */
    private void startChunks(int retryCount) {
        assert (file != null && file.isOpen());

        synchronized (state) {
            if (state.continuingState == 0) {

                // Single-chunk mode takes a free segment; for a fresh file this covers the whole
                // file, so the request has no Range header.
                PartialFile.PartialSegment segment = file.takeSegment(true);
                assert segment != null;

                DownloadChunk chunk = new DownloadChunk(segment);
                chunk.retryCount = retryCount;
                startChunk(chunk);

            } else if (state.continuingState == 1) {
                assert(file.getSplitCount() == 1);
                // Only files larger than 512000 bytes with more than one split get a probe;
                // otherwise nothing starts and the running chunk goes on alone.
                if (state.splitCount > 1 && state.totalBytes > 512000L) {
                    long size = file.getSize();
                    // The probe asks for the second of splitCount parts; for size 1000000 and 3
                    // parts, splitSize is 333334 and end is 666668, which becomes Range
                    // bytes=333334-666667.
                    long splitSize = (size + state.splitCount - 1L) / state.splitCount;
                    long end = Math.min(splitSize + splitSize, size);
                    DownloadChunk chunk = new DownloadChunk(splitSize, end);
                    // This can only happen when splitSize is 0 and the size is also 0; the chunk
                    // is then not resumable.
                    if (splitSize == 0 && end == size) {
                        chunk.resumable = false;
                    }
                    chunk.retryCount = retryCount;
                    startChunk(chunk);
                }

            } else if (state.continuingState == 2) {
                assert(file.getSplitCount() >= 2);

                // Splitting takes the free segments, trims any longer than splitSize, marks them
                // in use and starts a chunk for each; with size 1000000 and 3 parts each chunk
                // gets at most 333334 bytes.
                PartialFile.PartialSegment seg = file.takeSegment(false);
                if (null != seg) {
                    long splitSize = file.getSize();
                    splitSize = (splitSize + state.splitCount - 1) / state.splitCount;
                    do {
                        if (seg.getEnd() - seg.getPosition() > splitSize) {
                            file.splitSegment(seg, splitSize);
                        }
                        file.markInUse(seg);

                        DownloadChunk chunk = new DownloadChunk(seg);
                        chunk.retryCount = retryCount;
                        startChunk(chunk);

                        seg = file.takeSegment(true);
                    } while (null != seg);
                }

                // After the first split pass, later messages 2, such as retries, go to the drain
                // branch below.
                setContinuingState(3);

            } else if (state.continuingState == 3) {
                // Starts a chunk for every free segment until takeSegment returns null;
                // takeSegment(true) here is taken to mark the segment in use, which is why
                // markInUse is not called.
                while (true) {
                    PartialFile.PartialSegment seg = file.takeSegment(true);
                    if (null == seg) {
                        return;
                    }

                    DownloadChunk chunk = new DownloadChunk(seg);
                    chunk.retryCount = retryCount;
                    startChunk(chunk);
                }
            }
        }
    }

    /**
     * Starts a new thread per chunk; adding to chunks before starting the thread and to futures
     * just after keeps both lists aligned for onChunkFinished.
     */
    private void startChunk(DownloadChunk chunk) {
        chunks.add(chunk);
        FutureTask<Integer> task = new FutureTask<Integer>(chunk, 0);
        Thread thread = new Thread(task, "addSubThreadInternal");
        thread.start();
        futures.add(task);
    }

    /**
     * One HTTP request over a byte range, with up to five redirect hops, writing into one segment
     * of the partial file; it reports back through resultCode and message 3.
     */
    class DownloadChunk implements Runnable {
        /**
         * When true the request sends Range and If-Match headers and expects 206; when false it
         * expects a full 200 response.
         */
        public boolean resumable;
        /**
         * Set once any body bytes arrive in this attempt; a retryable failure after receiving data
         * resets retryCount to 1 instead of increasing it.
         */
        public boolean received = false;
        /**
         * Starts at 491 so a chunk that never sets another value ends as a failure.
         */
        public int resultCode;
        /**
         * Retry delay in milliseconds taken from a 503 Retry-After header, read by
         * onChunkFinished.
         */
        public int retryDelay = 0;
        public int retryCount = 0;
        /**
         * Network type when the attempt began, compared after a failure to decide between retrying
         * and waiting.
         */
        public int networkType = -1;

        /**
         * Half-open byte range for the probe chunk, used only while range is null; rangeEnd is
         * exclusive.
         */
        private long rangeStart = 0;
        private long rangeEnd = -1;
        PartialFile.PartialSegment range = null;

        /**
         * Probe constructor for continuingState 1: the chunk has no segment yet and gets one from
         * validatePartialResponse after a valid 206.
         */
        public DownloadChunk(long start, long end) {
            resultCode = 491;
            resumable = false;
            assert (state.continuingState == 1);
            rangeStart = start;
            rangeEnd = end;
            resumable = true;
        }

        /**
         * Segment constructor: a segment covering the whole file is requested without Range, and
         * any smaller segment is requested as a range.
         */
        public DownloadChunk(PartialFile.PartialSegment seg) {
            resultCode = 491;
            resumable = false;
            assert (state.continuingState != 1);
            assert (seg != null);
            range = seg;
            if (range.getPosition() <= 0 && range.getEnd() >= file.getSize()) {
                resumable = false;
                // The download does not need the file be split.
                assert (state.continuingState != 2
                        && state.continuingState != 3);
            } else {
                resumable = true;
                // The assigned file need to be splited.
                assert (state.continuingState == 2
                        || state.continuingState == 3);
            }
        }

        @Override
        public void run() {
            // Counted under the outer monitor because several chunk threads change it at once.
            synchronized (DownloadTask2.this) {
                activeThreads++;
            }
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            resultCode = 491;

            try {
                Log.i("downloads", "Download "
                        + task.downloadId + " starting");
                NetworkInfo netInfo = networkMonitor.getNetworkInfo();
                if (netInfo != null) {
                    this.networkType = netInfo.getType();
                }
                connectAndDownload();
                resultCode = 200;

            } catch (HttpStatusException e) {
                String message = e.getMessage();
                Log.d("downloads", "Aborting request for download "
                        + task.downloadId + ": " + message);
                resultCode = e.getStatusCode();
                assert (resultCode != 195);

                // Only 495, 500 and 503 get a retry status; other HTTP errors stay as the final
                // code.
                if (isRetryableStatus(resultCode)) {
                    if (received) {
                        retryCount = 1;
                        received = false;
                    } else {
                        // Counts attempts without received data: for example a chunk started with
                        // retryCount 4 goes to 5, fails the check below, and keeps its HTTP error
                        // code.
                        retryCount = retryCount + 1;
                    }
                    if (retryCount < 5) {
                        NetworkInfo netInfo = networkMonitor.getNetworkInfo();
                        // No connection gives 196; the same network type gives 195; a new mobile
                        // network gives 197 if bit 0 of allowedNetworkTypes is clear, otherwise
                        // 195; any other new type gives 195.
                        if (netInfo == null || !netInfo.isConnected()) {
                            resultCode = 196;
                        } else if (netInfo.getType() == networkType) {
                            resultCode = 195;
                        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            if ((task.allowedNetworkTypes & 1) == 0) {
                                resultCode = 197;
                            } else {
                                resultCode = 195;
                            }
                        } else {
                            resultCode = 195;
                        }
                    }
                }
            } catch (CancellationException e) {
                Log.d("downloads", "Download thread canceled: " + e);
                // Cancellation ends the chunk with 490.
                resultCode = 490;
            } catch (Throwable e) {
                String message = e.getMessage();
                e.printStackTrace();
                Log.w("downloads", "Exception for id "
                        + task.downloadId + ": "+ message, e);
                failureType = 3;
                resultCode = 491;
            } finally {
                // 495 and 195 skip the probe check, so network failures are retried normally.
                if (resultCode == 200) {
                    TrafficStats.incrementOperationCount(1);
                } else if (resultCode != 495 && resultCode != 195) {
                    synchronized (state) {
                        // A failed probe while another chunk is still streaming is treated as
                        // success and sets continuingState to -1, so the running single chunk goes
                        // on without ranges.
                        if (activeStreams > 0 && state.continuingState == 1 && resumable) {
                            resultCode = 200;
                            setContinuingState(-1);
                        }
                    }
                }
                // Clears the TrafficStats tag and uid for this thread.
                TrafficStats.clearThreadStatsTag();
                TrafficStats.clearThreadStatsUid();
                if (range != null) {
                    Log.i("downloads", "Download "
                            + task.downloadId + ": " + "bytes" + range.getStart() + "-"
                            + (range.getEnd() - 1) + " finished with status "
                            + DownloadContract.Downloads.statusToString(resultCode));
                    // Returns the segment to the partial file so a later retry or drain pass can
                    // take it again from its current position.
                    file.releaseSegment(range);
                    range = null;
                } else {
                    Log.i("downloads", "Download "
                            + task.downloadId + ": " + "null assignment finished with status "
                            + DownloadContract.Downloads.statusToString(resultCode));
                }
                synchronized (DownloadTask2.this) {
                    activeThreads--;
                }
                // Always posts completion, so onChunkFinished runs for every started chunk
                // whatever the outcome.
                handler.obtainMessage(3, this).sendToTarget();
            }
        }

        /**
         * Makes up to five requests, following 301, 302, 303 and 307 redirects by hand, and throws
         * HttpStatusException for every result except a fully read 200 or 206.
         */
        private void connectAndDownload() throws HttpStatusException {
            // The check runs before the increment, so the loop body runs five times, with counts 0
            // to 4 at the check.
            for (int redirectCount = 0; redirectCount++ < 5;) {
                HttpURLConnection conn = null;
                try {
                    idle();
                    // Checked before each connection so a stop request is seen between redirect
                    // hops.
                    checkStopRequest();
                    conn = (HttpURLConnection) state.url.openConnection();
                    // Redirects are followed by hand so a 301 can also update the stored URI.
                    conn.setInstanceFollowRedirects(false);
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);

                    addRequestHeaders(conn);
                    int responseCode = conn.getResponseCode();
                    switch (responseCode) {
                        case 200:
                            // A 200 to a range request means the server ignored Range; writing it
                            // at the range offset would corrupt the file, so it fails with 489.
                            if (resumable) {
                                throw new HttpStatusException(489,
                                        "Expected partial, but received OK");
                            }
                            prepareResponse(conn);
                            readBody(conn);
                            return;

                        case 206:
                            if (!resumable) {
                                throw new HttpStatusException(489,
                                        "Expected OK, but received partial");
                            }
                            prepareResponse(conn);
                            readBody(conn);
                            return;

                        case 301:
                        case 302:
                        case 303:
                        case 307:
                            // Take redirect url and trigger another request
                            final String location = conn.getHeaderField("Location");
                            // Location is resolved against the current URL, so relative redirects
                            // work; only a 301 changes uriString, which writeStatus then saves as
                            // the new uri.
                            state.url = new URL(state.url, location);
                            if (responseCode == 301) {
                                state.uriString = state.url.toString();
                            }
                            continue;

                        case 416:
                            throw new HttpStatusException(489,
                                    "Requested range not satisfiable");

                        // 503 reads Retry-After first so onChunkFinished can use the server delay.
                        case 503:
                            readRetryAfter(conn);
                            throw new HttpStatusException(503,
                                    conn.getResponseMessage());

                        case 500:
                            throw new HttpStatusException(500,
                                    conn.getResponseMessage());

                        default:
                            HttpStatusException.throwForStatus(responseCode,
                                    conn.getResponseMessage());
                            break;
                    }

                } catch (IOException e) {
                    throw new HttpStatusException(495, e);

                } finally {
                    if (conn != null) {
                        try {
                            conn.disconnect();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            // Too many redirects
            throw new HttpStatusException(497, "Too many redirects");
        }

        /**
         * Checks or records the response headers before the body is read: range responses are
         * validated, while a full response sets size, ETag and MIME type, checks free space and
         * may rename the file.
         */
        private void prepareResponse(HttpURLConnection conn) throws HttpStatusException {
            boolean isEnough = true;
            String contentDisposition = null;
            // Taken before readHeaders, so this reflects the disposition from before this
            // response.
            if (state.contentDisposition != null) {
                contentDisposition = UrlUtils.parseDisposition(state.contentDisposition);
            }
            if (resumable) {
                assert(file != null);
                validatePartialResponse(conn);
            } else {
                assert (file == null);
                readHeaders(conn);
                // The space check uses task.totalSize, which readHeaders has just set from the
                // response.
                isEnough = DownloadManagerCheck.checkSpace(KApplication.getInstance().getCurrentActivity(),
                        DownloadPathProvider.getDownloadDir(""), task.totalSize);
                if (isEnough) {
                    updateFileHeader();
                }
                saveState();
            }

            // The file is renamed only when there was no earlier disposition and the current path
            // contains "downloadfile".
            boolean needResolveFileName = ((contentDisposition == null)
                    && (state.filePath.contains("downloadfile")));
            if (!resumable) {
                if (needResolveFileName) {
                    resolveFileName();
                }
                // The rename still happens first, then the download fails with 492 if the space
                // check failed.
                if (!isEnough) {
                    throw new HttpStatusException(492, "Not enough storage space");
                }
            }
            idle();
        }

        /**
         * Only the first full response records these values; later range responses are compared
         * against them in validatePartialResponse.
         */
        private void readHeaders(HttpURLConnection conn) {
            assert (range == null);
            // If this is the initial request, note any headers specifying
            // target location, and any validators.
            state.contentDisposition = conn.getHeaderField("Content-Disposition");
            state.contentLocation = conn.getHeaderField("Content-Location");
            state.mimeType = MimeTypes.getMimeType(conn.getContentType());
            state.etag = conn.getHeaderField("ETag");

            // When Transfer-Encoding is present the length is treated as unknown and
            // Content-Length is ignored.
            if (conn.getHeaderField("Transfer-Encoding") == null) {
                state.totalBytes = getHeaderLong(conn, "Content-Length", -1);
            } else {
                Log.i("downloads","Ignoring Content-Length since Transfer-Encoding is also defined");
                state.totalBytes = -1;
            }
            // A full response starts the file from byte 0, so earlier counts no longer apply.
            state.currentBytes = 0;
            task.totalSize = state.totalBytes;

            // An unknown size rules out ranges, so continuingState becomes -1 and no probe or
            // split can start.
            if (task.totalSize < 0) {
                setContinuingState(-1);
            }
        }

        /**
         * Rejects a 206 response with 489 unless its MIME type, ETag, Content-Range and encoding
         * match what was recorded; for the probe, it also turns the probe range into a real
         * segment and starts the split.
         */
        private void validatePartialResponse(HttpURLConnection conn) throws HttpStatusException {
            long contentLength = -1;
            long responseRangeStart = 0;
            long responseRangeEnd = 0;
            assert (range != null && state.continuingState != 1)
                    || (range == null && state.continuingState == 1);

            String currentMimeType = MimeTypes.getMimeType(conn.getContentType());
            // The MIME type must match the one recorded from the first response, otherwise the
            // bytes may belong to different content.
            if (!state.mimeType.equals(currentMimeType)) {
                throw new HttpStatusException(489, "MIME Type mismatched");
            }

            String currentETag = conn.getHeaderField("ETag");
            // If either ETag is non-empty they must be equal; both empty or null passes.
            if ((!StringUtils.isNullOrEmpty(currentETag) || !StringUtils.isNullOrEmpty(state.etag))
                    && !TextUtils.equals(state.etag, currentETag)) {
                throw new HttpStatusException(489, "ETag header mismatched");
            }

            String contentRange = conn.getHeaderField("Content-Range");
            // Parses "bytes start-end/total"; for "bytes 100-199/1000" start is 100, end is 199
            // and total is 1000. Parts that do not parse keep their defaults of 0, 0 and -1.
            if (contentRange != null) {
                int bytes = contentRange.indexOf("bytes ");
                if (bytes >= 0) {
                    int dash = contentRange.indexOf('-', bytes + "bytes ".length());
                    if (dash > 0) {
                        int slash = contentRange.indexOf('/', dash + 1);
                        if (slash > 0) {
                            try {
                                responseRangeStart = Long.parseLong(contentRange.substring(
                                        bytes + "bytes ".length(), dash));
                            } catch (NumberFormatException e) {
                            }
                            try {
                                responseRangeEnd = Long.parseLong(contentRange.substring(
                                        dash + 1, slash));
                            } catch (NumberFormatException e) {
                            }
                            try {
                                contentLength = Long.parseLong(contentRange.substring(slash + 1));
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
            }
            // The total must equal the known size, the start must equal the requested position,
            // and the inclusive end plus one must reach the requested end; a shorter reply fails.
            if (contentLength != state.totalBytes
                    || responseRangeStart != (range == null ? rangeStart : range.getPosition())
                    || responseRangeEnd + 1 < (range == null ? rangeEnd : range.getEnd())) {
                throw new HttpStatusException(489, "Content range mismatched");
            }

            String transferEncoding = conn.getHeaderField("Transfer-Encoding");
            if (transferEncoding != null) {
                // A chunked range response has no fixed length, so the download gives up with 489.
                if (transferEncoding.equalsIgnoreCase("chunked")) {
                    throw new HttpStatusException(489,
                            "can't know size of download, giving up");
                }
            }

            // For the probe, the first segment is split at rangeStart and a segment of length
            // rangeEnd minus rangeStart is taken as this chunk's range; message 2 then splits the
            // rest in state 2.
            if (state.continuingState == 1) {
                PartialFile.PartialSegment last = file.getSegment(0);
                file.splitSegment(last, rangeStart - last.getStart());
                last = file.takeSegment(true);
                file.splitSegment(last, rangeEnd - rangeStart);
                range = last;
                setContinuingState(2);
                handler.obtainMessage(2).sendToTarget();
            }
        }

        /**
         * Turns Retry-After seconds into milliseconds: clamped to 5 to 60, plus 0 to 5 random
         * seconds; for example 2 gives 5000 to 10000 ms and 120 gives 60000 to 65000 ms. A missing
         * or negative header gives 0.
         */
        private void readRetryAfter(HttpURLConnection conn) {
            retryDelay = conn.getHeaderFieldInt("Retry-After", -1);
            if (retryDelay < 0) {
                retryDelay = 0;
            } else {
                if (retryDelay < 5) {
                    retryDelay = 5;
                } else if (retryDelay > 60) {
                    retryDelay = 60;
                }
                retryDelay += DownloadUtils.random.nextInt(6);
                retryDelay *= 1000;
            }
        }

        /**
         * Task headers are added first, so a caller-supplied User-Agent is kept and the default is
         * used only when it is missing or empty.
         */
        private void addRequestHeaders(HttpURLConnection conn) {
            for (Pair<String, String> header : task.getHeaders()) {
                conn.addRequestProperty(header.first, header.second);
            }

            if (conn.getRequestProperty("User-Agent") == null || conn.getRequestProperty("User-Agent").equals("")) {
                conn.setRequestProperty("User-Agent", getUserAgent());
            }
            // Identity encoding keeps body bytes equal to file bytes, so Content-Length and byte
            // ranges line up with file offsets.
            conn.setRequestProperty("Accept-Encoding", "identity");

            if (resumable) {
                if (state.etag != null) {
                    conn.addRequestProperty("If-Match", state.etag);
                }
                // Range ends are inclusive, so one is subtracted: a segment at position 500 with
                // end 1000 sends bytes=500-999.
                if (range == null) {
                    conn.addRequestProperty("Range", "bytes=" + rangeStart + "-" + (rangeEnd - 1));
                } else {
                    conn.addRequestProperty("Range", "bytes=" + range.getPosition() + "-"
                            + (range.getEnd() - 1));
                }
            }
        }

        /**
         * Streams the body into this chunk's segment, flushing every 102400 bytes and stopping at
         * end of stream or when the segment is full; the first stream also starts file allocation.
         */
        private void readBody(HttpURLConnection conn) throws HttpStatusException {
            assert (range != null);
            task.setStatus(192);
            activeStreams++;
            // The allocation callback is the trigger for parallel downloading: when allocation
            // succeeds and splitCount is above 1, continuingState becomes 1 and message 2 starts
            // the probe.
            if (!file.isAllocated()) {
                FileAllocateResultHandler handler = new FileAllocateResultHandler() {
                    @Override
                    public void onFileAllocated(int code, String message) {
                        if (code == 0 && state.splitCount > 1) {
                            setContinuingState(1);
                            DownloadTask2.this.handler.obtainMessage(2).sendToTarget();
                        }
                    }
                };
                file.allocate(handler);
            }
            InputStream in = null;
            try {
                try {
                    try {
                        in = conn.getInputStream();
                    } catch (IOException e) {
                        throw new HttpStatusException(495, e);
                    }

                    byte[] data = new byte[4096];
                    int bytesSinceFlush = 0;
                    while (true) {
                        // Pause and cancel flags are checked before each read of at most 4096
                        // bytes.
                        checkPaused();
                        int bytesRead = readChunk(in, data);
                        // End of stream counts as success only if verifyComplete finds the range
                        // complete or its end unknown.
                        if (bytesRead == -1) { // success, end of stream already
                                               // reached
                            verifyComplete();
                            return;
                        }

                        received = true;
                        int bytesWridded = writeChunk(data, bytesRead);
                        bytesSinceFlush += bytesWridded;
                        if (bytesSinceFlush >= 102400) {
                            file.flush();
                            bytesSinceFlush = 0;
                        }

                        addBytes(bytesWridded);
                        // Stopping at the segment end keeps one chunk from writing past its range
                        // into the next segment.
                        if (range.isComplete()) {
                            verifyComplete();
                            return;
                        }
                    }
                } catch (HttpStatusException e) {
                    Log.v("downloads","download " + range.getPosition() + " for " + task.uri + ", Stopped: " + e.getMessage());
                    throw e;

                } catch (IOException e) {
                    Log.v("downloads", "download " + range.getPosition()
                            + " for " + task.uri + ", IO error: " + e.toString());
                    throw new HttpStatusException(492, e);
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                try {
                    file.flush();
                } catch (IOException e) {
                }
                activeStreams--;
            }
        }

        /**
         * Only a known end, above 0, can be checked; an open-ended range is accepted at end of
         * stream.
         */
        private void verifyComplete() throws HttpStatusException {
            if (range.getEnd() > 0 && !range.isComplete()) {
                throw new HttpStatusException(495,
                        "closed socket before end of file");
            }
        }

        private int readChunk(InputStream in, byte[] buffer) throws HttpStatusException {
            int bytes = -1;
            try {
                bytes = in.read(buffer);
            } catch (IOException e) {
                // A read error with this exact message is treated as end of stream, so
                // verifyComplete decides between success and 495.
                if ("unexpected end of stream".equals(e.getMessage())) {
                    bytes = -1;
                } else {
                    throw new HttpStatusException(495,
                            "Failed reading response: " + e, e);
                }
            }
            return bytes;
        }

        /**
         * Clamps the write to the bytes left in the segment: position 900, end 1000 and 4096 bytes
         * read gives 100 bytes written. With an unknown end everything read is written.
         */
        private int writeChunk(byte[] data, int bytesRead) throws HttpStatusException {
            int bytesToWrite = 0;
            if (range.getEnd() > 0 && range.getEnd() - range.getPosition() < bytesRead) {
                bytesToWrite = (int) (range.getEnd() - range.getPosition());
            } else {
                bytesToWrite = bytesRead;
            }
            try {
                file.writeSegment(range, data, bytesToWrite);
            } catch (IOException e) {
                Log.v("downloads", "download " + range.getPosition()
                        + " for " + task.uri + ", write file error:" + bytesToWrite + " bytes.");
                throw new HttpStatusException(492, e);
            }
            return bytesToWrite;
        }
    }

    /**
     * Adds written bytes under the state lock; progress callbacks and provider writes are
     * throttled by the calls after it.
     */
    private void addBytes(long bytes) {
        synchronized (state) {
            state.currentBytes += bytes;
        }
        reportProgress();
        saveProgress(false);
    }

    private void checkPaused() throws HttpStatusException {
        synchronized (task) {
            // A cancel flag of 1 means pause: the status is 188 if the task already has 188 and
            // 194 otherwise; status 490 or a nonzero priority cancels with 490.
            if (task.cancelFlag == 1) {
                throw new HttpStatusException(task.status != 188 ?
                        194 : 188, "download paused by owner");
            } else if (task.status == 490 || task.priority != 0) {
                throw new HttpStatusException(490, "download canceled");
            }
        }
    }

    private void checkStopRequest() throws HttpStatusException {
        // Uses the task's own stop status as the status thrown.
        if (task != null && task.isStopRequested()) {
            throw new HttpStatusException(task.getStopStatus(), "download stop request");
        }
    }

    /** Intentionally empty. */
    private void idle() {
    }

    /**
     * Updates a smoothed speed at most once per 500 ms and notifies the listener only when more
     * than 4096 bytes and more than 500 ms have passed since the last notification.
     */
    private void reportProgress() {
        long now = SystemClock.elapsedRealtime();
        final long sampleDelta = now - state.speedTime;
        synchronized (state) {
            if (sampleDelta > 500) {
                // Sample rate is bytes times 1000 divided by elapsed ms; 100000 bytes in 800 ms
                // gives 125000 bytes per second.
                long bytes = (state.currentBytes - state.lastSpeedBytes) * 1000;
                bytes /= sampleDelta;
                if (state.speed == 0) {
                    state.speed = bytes;
                } else {
                    // Each new sample has a weight of one quarter: an old speed of 100000 and a
                    // sample of 200000 give 125000.
                    state.speed = ((state.speed * 3) + bytes) / 4;
                }
                state.speedTime = now;
                state.lastSpeedBytes = state.currentBytes;
            }

            if (state.currentBytes - state.lastNotifyBytes > 4096
                    && now - state.lastNotifyTime > 500) {

                progressListener.onBytesChanged(task.downloadId, state.currentBytes, state.totalBytes, state.speed);
                state.lastNotifyBytes = state.currentBytes;
                state.lastNotifyTime = now;
            }
        }
    }

    /**
     * Without force, current_bytes is written only when at least 1024 bytes and 2000 ms have
     * passed since the last write.
     */
    private void saveProgress(boolean force) {
        long now = SystemClock.elapsedRealtime();
        synchronized (state) {
            if (!force) {
                if (state.currentBytes - state.lastWriteBytes < 1024
                        || now - state.lastWriteTime < 2000) {
                    return;
                }
            }

            ContentValues values = new ContentValues();
            values.put("current_bytes", state.currentBytes);
            provider.updateDownload(task.downloadId, values, null);
            state.lastWriteBytes = state.currentBytes;
            state.lastWriteTime = now;
        }
    }

    /**
     * Tries to restore the saved partial file at tempPath; true only when restore succeeds, in
     * which case file, byte counts and continuingState come from it.
     */
    private boolean resumePartialFile() {
        boolean result = false;
        synchronized (state) {
            if (!TextUtils.isEmpty(state.tempPath)) {
                PartialFile tmp = new PartialFile(state.tempPath);

                try {
                    result = tmp.restore();
                } catch (DownloadException e) {
                    new File(state.tempPath).delete();
                    return false;
                } catch (IOException ex) {
                    return false;
                }

                if (result) {
                    Log.i("downloads", "resuming download for id: "
                            + task.downloadId + ", and state.mFilePath: "
                            + state.tempPath);
                    file = tmp;
                    Log.i("downloads", "resuming download for id: "
                            + task.downloadId + ", and starting with file of length: " + tmp.getLength());

                    // The downloaded count is taken from the file, while size and ETag come from
                    // the task as saved by saveState.
                    state.currentBytes = file.getLength();
                    state.totalBytes = task.totalSize;
                    state.etag = task.etag;
                    state.continuingState = file.getState();
                    // A saved probe state of 1 goes back to 0, so startChunks starts with a single
                    // segment and does not use the probe branch.
                    if (state.continuingState == 1) {
                        state.continuingState = 0;
                    }
                    // Keeps the larger split count, so a file saved with more segments keeps them.
                    state.splitCount = Math.max(state.splitCount, file.getSplitCount());

                    Log.i("downloads", "resuming download for id: "
                            + task.downloadId + ", state.mCurrentBytes: "
                            + state.currentBytes + ", and mPartialSupported is: "
                            + state.continuingState);
                }
            }
        }
        return result;
    }

    /**
     * Creates a new partial file next to the target with a ".cmdownload" suffix; failure throws
     * 492, which prepareFile uses as the final status.
     */
    private void createPartialFile() throws HttpStatusException {
        synchronized (state) {
            assert(!TextUtils.isEmpty(task.filePath));
            state.tempPath = state.filePath + ".cmdownload";
            Log.i("downloads", "create file for id: " + task.downloadId + ", and state.mFilePath: " + state.tempPath);

            PartialFile tmp = new PartialFile(state.tempPath);
            if (!tmp.create()) {
                throw new HttpStatusException(492, "Create file failed.");
            }

            Log.i("downloads", "new download file for id: " + task.downloadId + ", and state.mFilePath: " + state.tempPath);
            file = tmp;
            // DownloadState reads this back as tempPath on the next run.
            task.tempPath = state.tempPath;
            Log.i("downloads", "create file for id: " + task.downloadId + ", state.mCurrentBytes: "
                    + state.currentBytes + ", and setting mPartialSupported to true: ");
        }
    }

    private int getNetworkType() {
        return DownloadRateReport.getNetworkType(context);
    }
    /**
     * Status 194 sends the task's progressCount in the fail-type slot; every other status sends
     * failType.
     */
    private void reportResult(DownloadTask info, int currentBytes, int status, int failType, int networkType) {
        if (status == 194) {
            DownloadFailReport.reportDownloadFail(info, currentBytes, status, info.progressCount, networkType);
        } else {
            DownloadFailReport.reportDownloadFail(info, currentBytes, status, failType, networkType);
        }
    }

    /**
     * Ends the download on the looper thread: pending chunk starts are dropped, the file is closed
     * or synced, the result is stored and reported, and the looper is quit.
     */
    private void finishDownload(int status) {
        String closefail = null;

        // Removing queued message 2 stops a retry or split from starting new chunks after the
        // download has ended.
        handler.removeMessages(2);
        // Priority 1 deletes both the target and temp files and quits without writing any status.
        if (task.priority == 1) {
            new File(task.filePath).delete();
            new File(task.tempPath).delete();
            handler.getLooper().quit();
            return;
        }

        if (file != null && file.isOpen()) {
            // Only a successful download closes the file; a close error turns the result into 491
            // with failureType 2 or into 492, with the error text stored as errorMsg. The file is
            // synced in all cases.
            if (status == 200) {
                try {
                    file.close();
                } catch (DownloadStateException e) {
                    failureType = 2;
                    closefail = "Close file exception: " + e;
                    status = 491;
                } catch (IOException e) {
                    closefail = "Close file exception: " + e;
                    status = 492;
                } finally {
                    try {
                        file.sync();
                    } catch (IOException e) {
                    }
                }
            } else {
                try {
                    file.sync();
                } catch (IOException e) {
                }
            }
        }

        // Success moves the temp file into place; failures are sent to the fail report and
        // failureType is reset for the next failure.
        if (status == 200) {
            finishFile();
        } else {
            int networkType = getNetworkType();
            reportResult(task, (int)state.currentBytes, status, failureType, networkType);
            failureType = 0;
        }

        finishStatus(status, closefail, task.retryCount);

        Log.d("downloads", "Download thread exiting.");
        trimmer.onWrite();
        reportDownloadTime();
        handler.getLooper().quit();
    }

    /**
     * Deletes the placeholder at filePath, renames the temp file onto it and sets mode 0644,
     * giving the owner read and write and others read; clearing tempPath makes the next status
     * write store an empty download_file.
     */
    private void finishFile() {
        synchronized (state) {
            assert (!StringUtils.isNullOrEmpty(state.tempPath) && !StringUtils.isNullOrEmpty(state.filePath));
            try {
                new File(state.filePath).delete();
                new File(state.tempPath).renameTo(new File(state.filePath));
                FileUtils.setPermissions(task.filePath, 0644, -1, -1);
                task.tempPath = state.tempPath = null;
            } catch (Throwable t) {
                Log.w("downloads", "finalize destination file error: " + t);
            }
        }
    }

    /**
     * Does nothing if the value is unchanged; a change to 0 is only stored in memory, while any
     * other value is also written into the file, sent to the listener and saved in the provider.
     */
    private void setContinuingState(int state) {
        synchronized (this.state) {
            if (this.state.continuingState != state) {
                this.state.continuingState = state;
                if (this.state.continuingState != 0) {
                    file.setState(state);
                    notifyContinuingStatus(this.state.continuingState);
                    ContentValues values = new ContentValues();
                    values.put("continuing_state", this.state.continuingState);
                    provider.updateDownload(task.downloadId, values, null);
                }
            }
        }
    }

    private void notifyContinuingStatus(int state) {
        continuingStatusListener.onContinuingStateChanged(task.downloadId, state);
    }

    /**
     * Persists what the first full response set, temp path, ETag, MIME type, size and
     * continuingState, which resumePartialFile reads back on a later run.
     */
    private void saveState() {
        synchronized (state) {
            notifyContinuingStatus(state.continuingState);
            ContentValues values = new ContentValues();
            values.put("download_file", state.tempPath);
            if (state.etag != null) {
                values.put("etag", state.etag);
            }
            if (state.mimeType != null) {
                values.put("mimetype", state.mimeType);
            }
            values.put("total_bytes", task.totalSize);
            values.put("continuing_state", state.continuingState);
            provider.updateDownload(task.downloadId, values, null);
        }
    }

    /**
     * Writes the status to the provider and then notifies the task.
     */
    private void finishStatus(int status, String errMsg, int numFailed) {
        writeStatus(status, errMsg, numFailed);
        task.notifyStatus(status);
    }

    private void writeStatus(int status, String errMsg, int numFailed) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // state is null when run() finishes before startRequest, so only status and errorMsg are
        // written then.
        if (state != null) {
            notifyContinuingStatus(state.continuingState);
            values.put("file",
                    (state.filePath == null) ? "" : state.filePath);
            values.put("download_file",
                    (state.tempPath == null) ? "" : state.tempPath);
            values.put("mimetype",
                    (state.mimeType == null) ? "" : state.mimeType);
            values.put("continuing_state", state.continuingState);
            values.put("lastmod", networkMonitor.getCurrentTime());
            values.put("numfailed", numFailed);
            values.put("method", state.method);
            // The uri is written only when a 301 changed state.uriString.
            if (!TextUtils.equals(task.uri, state.uriString)) {
                values.put("uri", state.uriString);
            }
        }
        if (!TextUtils.isEmpty(errMsg)) {
            values.put("errorMsg", errMsg);
        }
        provider.updateDownload(task.downloadId, values, null);
    }

    /**
     * A missing header also returns defaultValue, since Long.parseLong(null) throws
     * NumberFormatException.
     */
    public static long getHeaderLong(URLConnection conn, String field,
            long defaultValue) {
        try {
            return Long.parseLong(conn.getHeaderField(field));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * I/O failures (495) and HTTP 500 and 503 are the only codes a chunk retries.
     */
    public static boolean isRetryableStatus(int code) {
        switch (code) {
            case 495:
            case 500:
            case 503:
                return true;
            default:
                return false;
        }
    }
}
