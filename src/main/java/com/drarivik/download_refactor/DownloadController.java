package com.drarivik.download_refactor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.drarivik.browser.KBrowserService;
import com.drarivik.download_refactor.dinterface.IDownloadObserver;
import com.drarivik.download_refactor.dinterface.IInnDownloadObserver;
import com.drarivik.download_refactor.netstatus_manager.NetworkStatusMonitor;
import com.drarivik.logging.DebugLog;

import ks.cm.antivirus.async.util.ProcessUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one entry point of the downloads. The service process (":kbrowser_service") runs them
 * through its DownloadManagerImp and broadcasts what happens; any other process sends its
 * commands to KBrowserService and hears the broadcasts through its own manager. Both keep the
 * list of DownloadInfo that their observers see.
 */
public class DownloadController implements IInnDownloadObserver, NetworkStatusMonitor.INetworkStatusListener {

    private static DownloadController instance;

    public DownloadManagerImp manager;

    private Context context;
    private final Map<Long, DownloadInfo> infos = new LinkedHashMap<Long, DownloadInfo>();
    private final List<IDownloadObserver> observers = new ArrayList<IDownloadObserver>();

    public static synchronized DownloadController getInstance() {
        if (instance == null) {
            instance = new DownloadController();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (manager != null) {
            return;
        }
        this.context = context.getApplicationContext();
        manager = new DownloadManagerImp();
        manager.init(this.context, this, true);
    }

    public synchronized void uninit() {
        if (manager != null) {
            manager.release();
            manager = null;
        }
    }

    public synchronized void addObserver(IDownloadObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(IDownloadObserver observer) {
        observers.remove(observer);
    }

    private synchronized List<IDownloadObserver> observers() {
        return new ArrayList<IDownloadObserver>(observers);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The observers are screens and the shade: they hear everything on the main thread. */
    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** True in the process that runs the downloads: the one KBrowserService lives in. */
    private boolean runsDownloads() {
        return ProcessUtil.isBrowserProcess() || KBrowserService.getInstance() != null;
    }

    /** Only a separate service process tells the other processes what happened. */
    private boolean sendsBroadcasts() {
        return ProcessUtil.isBrowserProcess() && KBrowserService.getInstance() != null;
    }

    private Intent serviceIntent(String action) {
        Intent intent = new Intent(action);
        intent.setClass(context, KBrowserService.class);
        return intent;
    }

    public void startDownload(Request request, String referer) {
        if (runsDownloads()) {
            manager.addTask(request, referer);
        } else {
            Intent intent = serviceIntent("START_DOWNLOAD_FILE");
            intent.putExtra("download_request", request);
            intent.putExtra("download_page_url", referer);
            context.startService(intent);
        }
    }

    private void sendCommand(String action, long id) {
        if (runsDownloads()) {
            if ("RESUME_DOWNLOAD".equals(action)) {
                manager.resumeTask(id);
            } else if ("PAUSE_DOWNLOAD".equals(action)) {
                if (id == -1) {
                    manager.pauseAll();
                } else {
                    manager.pauseTask(id);
                }
            } else {
                manager.resetTask(id);
            }
        } else {
            Intent intent = serviceIntent(action);
            intent.putExtra("download_id", id);
            context.startService(intent);
        }
    }

    public void resumeDownload(long id) {
        sendCommand("RESUME_DOWNLOAD", id);
    }

    public void pauseDownload(long id) {
        sendCommand("PAUSE_DOWNLOAD", id);
    }

    public void pauseAll() {
        sendCommand("PAUSE_DOWNLOAD", -1);
    }

    public void restartDownload(long id) {
        sendCommand("RESTART_DOWNLOAD", id);
    }

    public void deleteDownloads(long[] ids, boolean deleteFiles) {
        if (ids == null || ids.length == 0) {
            return;
        }
        if (runsDownloads()) {
            manager.removeTasks(ids, deleteFiles);
        } else {
            Intent intent = serviceIntent("DELETE_DOWNLOAD");
            intent.putExtra("download_id", ids);
            intent.putExtra("download_delete_file", deleteFiles);
            context.startService(intent);
            // The service tells no other process of removals: this one's list drops them itself.
            if (manager != null) {
                manager.removeTasks(ids, deleteFiles);
            }
        }
    }

    public void getRunningCount(DownloadManagerImp.IGetRunningCount callback) {
        manager.countRunning(callback);
    }

    /** Reads the list afresh; observers get it through setDownloadInfoList. */
    public void loadDownloads() {
        manager.reloadAll();
    }

    public synchronized DownloadInfo getDownloadInfo(long id) {
        return infos.get(id);
    }

    public synchronized List<DownloadInfo> getDownloadInfos() {
        return new ArrayList<DownloadInfo>(infos.values());
    }

    /** The last download of the address url, or null. */
    public synchronized DownloadInfo findDownloadInfoByName(String url) {
        DownloadInfo found = null;
        for (DownloadInfo info : infos.values()) {
            if (info.name != null && info.name.equals(url)) {
                found = info;
            }
        }
        return found;
    }

    public synchronized boolean isDownloadValid(long id) {
        return infos.containsKey(id);
    }

    public com.drarivik.browser.view.impl.DownloadInfo getBrowserView() {
        return manager == null ? null : manager.getCurrentView();
    }

    @Override
    public DownloadTask findTask(long id) {
        for (IDownloadObserver observer : observers()) {
            DownloadTask task = observer.getDownloadTask(id);
            if (task != null) {
                return task;
            }
        }
        return null;
    }

    @Override
    public void onContinuingStateChanged(long id, int continuingState) {
        DebugLog.logToConsole("DownloadController", "id:" + id + " continuing state:" + continuingState);
    }

    @Override
    public void onDownloadResult(final long id, final int status, final int errorCode) {
        synchronized (this) {
            DownloadInfo info = infos.get(id);
            if (info != null) {
                info.state = status;
                info.errorCode = errorCode;
            }
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver observer : observers()) {
                    observer.onStatusChanged(id, status, errorCode);
                }
            }
        });
        if (sendsBroadcasts()) {
            KBrowserService.getInstance().sendDownloadStatusBroadcast(id, status, errorCode);
        }
    }

    @Override
    public void reportBytes(final long id, final long current, final long total, final long speed) {
        synchronized (this) {
            DownloadInfo info = infos.get(id);
            if (info != null) {
                info.downloadedSize = current;
                info.totalSize = total;
            }
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver observer : observers()) {
                    observer.onProgressChanged(id, current, total, speed);
                }
            }
        });
        if (sendsBroadcasts()) {
            KBrowserService.getInstance().sendDownloadProgressBroadcast(id, current, total, speed);
        }
    }

    @Override
    public void onListLoaded(final ArrayList<DownloadInfo> list) {
        synchronized (this) {
            infos.clear();
            for (DownloadInfo info : list) {
                infos.put(info.downloadId, info);
            }
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver observer : observers()) {
                    observer.setDownloadInfoList(list);
                }
            }
        });
    }

    @Override
    public void onTaskUpdated(final boolean succ, final long id, final DownloadInfo info) {
        if (info != null) {
            synchronized (this) {
                infos.put(id, info);
            }
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver observer : observers()) {
                    observer.onTaskUpdated(succ, id, info);
                }
            }
        });
        if (sendsBroadcasts()) {
            KBrowserService.getInstance().sendItemAddResultBroadcast(succ, id, info);
        }
    }

    @Override
    public void onTasksRemoved(final boolean succ, final long[] ids) {
        synchronized (this) {
            for (long id : ids) {
                infos.remove(id);
            }
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver observer : observers()) {
                    observer.onTasksRemoved(succ, ids);
                }
            }
        });
    }

    @Override
    public void onVirusChecked(final long id, final int result, final String virusName, final long embededTaskId) {
        DownloadInfo info;
        synchronized (this) {
            info = infos.get(id);
            if (info != null) {
                info.pauseReason = result;
            }
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver observer : observers()) {
                    observer.onScanStatusChanged(id, result, virusName, embededTaskId);
                }
            }
        });
        if (info != null && sendsBroadcasts()) {
            KBrowserService.getInstance().sendVirusStatusBroadcast(info, false);
        }
    }

    @Override
    public void onDownloadViewChanged(final com.drarivik.browser.view.impl.DownloadInfo view) {
        onMain(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver observer : observers()) {
                    observer.setDownloadView(view);
                }
            }
        });
    }

    /** Downloads resumed at start: the observers get the list again to show them running. */
    @Override
    public void notifyStarted() {
        final ArrayList<DownloadInfo> list;
        synchronized (this) {
            list = new ArrayList<DownloadInfo>(infos.values());
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver observer : observers()) {
                    observer.setDownloadInfoList(list);
                }
            }
        });
    }

    /** Back on Wi-Fi, the downloads that waited for a network or for Wi-Fi go on. */
    @Override
    public void onNetworkStatusChanged(boolean wifiConnected, boolean mobileConnected) {
        if (wifiConnected && manager != null && runsDownloads()) {
            manager.resumeWaiting(null);
        }
    }
}
