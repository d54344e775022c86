package com.drarivik.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.logging.DebugLog;
import com.drarivik.toolkit.SecuritySettingView;
import com.telbenex.cc.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import ks.cm.antivirus.async.util.ProcessUtil;

public class WatchdogUtils{

	private static File lockFile = null;
	private static FileLock fileLock = null;
	private static FileChannel lockChannel = null;
	private static final String TAG = "WatchdogUtils";
	static {
		try {
			Context context = KApplication.getInstance();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String filesPath = packageInfo.applicationInfo.dataDir;
			WatchdogUtils.lockFile = new File(filesPath + "/files/kwatchdog_lock");
			if (lockFile.exists()) {
				lockFile.delete();
			}
			lockFile.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
			lockChannel = raf.getChannel();
		} catch (Exception | NoSuchFieldError e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
	}

	/**
	 * lock() blocks until the lock is held. The lock stays held while the channel is open; nothing
	 * here releases it.
	 */
	public static void acquireLock() {
		try {
			if(lockChannel != null) {
				fileLock = lockChannel.lock();
			}
		} catch(Throwable e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
	}
	
	private static int getWatchdogPid() {
		final String file = getDataDir() + "/files/kwatchdog";
        return ProcessUtil.findPid(file);
	}
	
	private static void killExistingWatchdog() {
		int watchdogVersion = BrowserPrefs.getInstance(KApplication.getInstance()).getWatchdogVersion();
		// Only kill the running process of kwatchdog if its version is different from current watchdog version.
		if (watchdogVersion != 3) {
			int pid = getWatchdogPid();
			// Pids of 1 or less are never killed.
			if (pid > 1) {
				// Kill the running watchdog process.
				if (DebugLog.debugEnabled) DebugLog.log(TAG, "Killing existing kwatchdog " + pid);
				android.os.Process.killProcess(pid); 
			}
		}
	}

	private static String getDataDir() {
		String dataDir = "";
		try {
			Context context = KApplication.getInstance();
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			dataDir = packageInfo.applicationInfo.dataDir;
		} catch (Exception e) {
			if (DebugLog.debugEnabled) DebugLog.log("WatchdogUtils", "Failed to get data dir. e = " + e.toString());
			// Used only when the package lookup throws.
			dataDir = "/data/data/com.alterel.security";
		}
		return dataDir;
	}

	/**
	 * Arguments in order: binary path, survey URL, and "True" or an empty string for the Chrome
	 * check. Returns null if any step throws; startWatchdog then treats the start as failed.
	 */
	public static String[] buildWatchdogCommand() {
		try {

            String chromeInstalled = "";
            if (SecuritySettingView.isPackageInstalled(KApplication.getInstance(), "com.android.chrome")) {
                chromeInstalled = "True";
            }

			// Copy watchdog if it does not exist.
            String filesPath = getDataDir();   
			File watchdogFile = new File ( filesPath + "/files/kwatchdog");
			//Replace watchdog if watchdog version has changed.
			boolean upgradeWatchdog = true;
			int watchdogVersion = BrowserPrefs.getInstance(KApplication.getInstance()).getWatchdogVersion();
			if (watchdogVersion != 3) {
				upgradeWatchdog = true;
				if (DebugLog.debugEnabled) DebugLog.log(TAG, "Watchdog version has been changed from " + BrowserPrefs.getInstance(KApplication.getInstance()).getWatchdogVersion() + " to 3");
			} else {
				upgradeWatchdog = false;
			}
			// When the version changed, the copy is forced even if the size matches. Permissions
			// are set again on every call, so the copied file is always executable.
			ResourceUtil.copyRawResource(R.raw.kwatchdog, watchdogFile, KApplication.getInstance(), upgradeWatchdog);
			ResourceUtil.setFilePermissions(watchdogFile.getAbsolutePath(), "755");
	
			// watchdog url.
			String gatherUserFeedbackUrl = BrowserConfig.getUninstallSurveyUrl();
			if (DebugLog.debugEnabled) DebugLog.log(TAG, "set gather user feedback url " + gatherUserFeedbackUrl);
	
			String[] watchdogCommand = {watchdogFile.getAbsolutePath(), gatherUserFeedbackUrl, chromeInstalled};
	
			return watchdogCommand;
		} catch (Exception e) {
			return null;
		}
	}

	private static final Object syncLock = new Object();
	private static boolean started = false;

	private static Process watchdogProcess = null;
	/**
	 * started becomes true only after a successful exec, so a failed or clean-exit call lets a
	 * later call kill, lock and build again. With cleanExit set, the old process is still killed
	 * but nothing is launched and the version is not stored.
	 */
	public static void startWatchdog(boolean cleanExit) {
		synchronized (syncLock) {
			if(!started) {
				// The old process is killed before the binary is copied over, so it does not keep
				// running the previous version.
				killExistingWatchdog();
				acquireLock();
				String[] watchdogCommand = buildWatchdogCommand();
				if(watchdogCommand == null) {
					started = false;
				} else if(!cleanExit) {
					try {
						watchdogProcess = Runtime.getRuntime().exec(watchdogCommand);
						started = true;
					} catch (IOException e) {
						started = false;
					}
					// Stored even when exec fails, so the next start no longer forces a recopy.
					BrowserPrefs.getInstance(KApplication.getInstance()).setWatchdogVersion(3);
				}
			}
		}
	}

}
