/*
 * Downloads and installs ad-block rule files on a dedicated looper thread, keeping each rule
 * type's installed version both in memory and in the "adblock" shared preferences. The constructor
 * starts that thread, which creates the handler and then signals readiness. requestLocalUpdate and
 * downloadRules post messages to the handler, so asset copying, version comparison and HTTP
 * downloads all run off the caller's thread. Local rules come from the bundled asset when the
 * recorded version is older or the file is missing; for other types the cloud version decides
 * between reapplying the stored file and fetching a new one. Outcomes reach the DownloadCallback
 * through applyRuleFile or onRuleError, so setCallback has to run before any message is handled.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alterel.security.util.Singleton;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;
import ks.cm.antivirus.privatebrowsing.adblocker.AdblockUtils;
import ks.cm.antivirus.privatebrowsing.adblocker.AdblockUtils.RuleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AdblockFileDownloader {

	/**
	 * create delegates to createInstance, which builds a new downloader; building one also starts
	 * its looper thread.
	 */
	private static Singleton<AdblockFileDownloader> singleton = new Singleton<AdblockFileDownloader>() {

		@Override
		protected AdblockFileDownloader create() {
			return createInstance();
		}

		protected AdblockFileDownloader createInstance() {
			return new AdblockFileDownloader();
		}

	};

	public static AdblockFileDownloader getInstance() {
		return singleton.get();
	}

	private static final String TAG = AdblockFileDownloader.class
			.getSimpleName();

	private static int STATE_UNSET = -1;
	private static int STATE_IDLE = 0;
	private static int STATE_ACTIVE = 1;

	/**
	 * Milliseconds, passed to HttpURLConnection.setConnectTimeout; downloadFile rejects values of
	 * zero or less with error code 1.
	 */
	static int CONNECT_TIMEOUT = 5000;

	/**
	 * The handler is created inside run, so it stays null until this thread gets that far;
	 * requestLocalUpdate checks for null, and downloadRules waits for it through awaitReady.
	 */
	class DownloadLooperThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// process incoming messages here
					switch (msg.what) {
					case MSG_CHECK_LOCAL_UPDATE:
						checkLocalRule();
						break;
					case MSG_REQUEST_DOWNLOAD:
						// arg1 carries the RuleType ordinal set by downloadRules, and
						// values()[ordinal] maps it back to the type.
						handleDownload(RuleType.values()[msg.arg1]);
						break;
					}
				}
			};

			// markReady wakes any thread blocked in awaitReady; it has to come before Looper.loop,
			// which keeps running for as long as this thread does.
			markReady();
			Looper.loop();
		}
	}

	public interface DownloadCallback {
		/**
		 * Applies a rule file
		 * 
		 * @param type
		 *            rule type
		 * @param applyNew
		 *            whether the rule file is new
		 * @param file
		 *            rule file stream
		 * @return whether apply success
		 */
		boolean applyRuleFile(RuleType type, boolean applyNew, InputStream file);

		/**
		 * Codes sent here: 1 for a null URL or a timeout of zero or less, 3 for a blank cloud URL,
		 * and 4 for a status outside 200-207, a download exception or a failure while applying a
		 * stored file.
		 */
		void onRuleError(RuleType type, int errorCode);
	}

	DownloadCallback callback;

	private static final int MSG_CHECK_LOCAL_UPDATE = 1;
	private static final int MSG_REQUEST_DOWNLOAD = 2;

	public Handler handler;

	/**
	 * Read and written under this object's monitor; the looper thread sets it once.
	 */
	private boolean ready = false;

	/**
	 * Kept free of duplicates by addRuleType; downloadRules posts one message per entry, and the
	 * asset copy runs only if TYPE_LOCAL is present.
	 */
	private List<RuleType> ruleTypes = new ArrayList<RuleType>();
	/**
	 * Cache in front of the preferences: getRuleVersion reads this map first, and setRuleVersion
	 * writes to both.
	 */
	private HashMap<RuleType, Integer> ruleVersions = new HashMap<RuleType, Integer>();

	/**
	 * Once set, it is never cleared, so each instance posts the local check at most once.
	 */
	private boolean updateRequested = false;
	private final Context context;

	private DownloadLooperThread looperThread;

	public AdblockFileDownloader() {
		this.context = KApplication.getInstance().getApplicationContext();
		looperThread = new DownloadLooperThread();
		looperThread.start();

	}

	public void requestLocalUpdate() {
		// When the handler does not exist yet, the request is dropped without setting the flag, so
		// a later call can still post it.
		if (updateRequested || handler == null) {
			return;
		}

		handler.sendEmptyMessage(MSG_CHECK_LOCAL_UPDATE);
		updateRequested = true;
	}

	void checkLocalRule() {
		copyLocalRuleFromAsset();
	}

	private void copyLocalRuleFromAsset() {
		if (!ruleTypes.contains(RuleType.TYPE_LOCAL)) {
			return;
		}
		// The string resource is parsed as an integer; a missing or non-numeric value leaves
		// localRuleVer at 0.
		String localRuleVersion = KApplication.getInstance().getTopContext()
				.getString(R.string.r);
		int localRuleVer = 0;
		if (localRuleVersion != null) {
			try {
				localRuleVer = Integer.parseInt(localRuleVersion);
			} catch (Exception e) {
			}
		}
		int storedVersion = getRuleVersion(RuleType.TYPE_LOCAL);
		String dstPath = getRuleFilePath(RuleType.TYPE_LOCAL);
		File file = new File(dstPath);
		// Example: stored 3 and bundled 5 copies the asset; stored 5 and bundled 5 copies again
		// only if the destination file has been deleted.
		if (storedVersion < localRuleVer || !file.exists()) {
			// copy rule.zip from ASSETs
			DebugLog.logToConsole(TAG,
					"Need update local rule file from asset");
			Context appContext = KApplication.getInstance().getTopContext();
			InputStream is = null;
			FileOutputStream out = null;
			try {
				is = appContext.getAssets().open("adblocklist.zip");
				out = new FileOutputStream(file);
				int read;
				byte[] buffer = new byte[8 * 1024];
				while ((read = is.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, read);
				}
				is.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (is != null) {
					try {
						is.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

			// apply local rule file
			try {
				is = appContext.getAssets().open("adblocklist.zip");
				// The callback reads a fresh stream from the asset, not the copied file. The
				// version is saved only on success, so after a failure the stored version stays
				// below the bundled one and a later check repeats the work.
				if (callback.applyRuleFile(RuleType.TYPE_LOCAL, true, is)) {
					setRuleVersion(RuleType.TYPE_LOCAL,
							localRuleVer);
				}
				is.close();
			} catch (Exception e) {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	public void addRuleType(RuleType type) {
		if (!ruleTypes.contains(type)) {
			ruleTypes.add(type);
		}
	}

	private void markReady() {
		synchronized (this) {
			ready = true;
			this.notifyAll();
		}
	}

	/**
	 * Waits only while ready is false; markReady's notifyAll ends the wait, and an interrupt is
	 * logged before the method returns.
	 */
	private void awaitReady() {
		synchronized (this) {
			if (ready) {
				return;
			}
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With the version at 0 and the file gone, copyLocalRuleFromAsset recopies TYPE_LOCAL. For
	 * TYPE_LOCAL, handleDownload then fetches whenever the cloud version is above 0.
	 */
	public void deleteRuleFile(RuleType type) {
		synchronized (this) {
			// clear version
			DebugLog.logToConsole(TAG, "deleteRuleFile");
			setRuleVersion(type, 0);
			File ruleFile = new File(getRuleFilePath(type));
			if (ruleFile.exists()) ruleFile.delete();
		}
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	/**
	 * Falls back to the preference "adblock_rule_version_<name>" and then to 0; a value read from
	 * preferences is not put into the cache.
	 */
	public int getRuleVersion(RuleType type) {
		int version = 0;
		Integer value = this.ruleVersions.get(type);
		if (value != null) {
			version = value;
		} else {
			SharedPreferences prefs = context.getSharedPreferences(
					"adblock", Context.MODE_PRIVATE);
			version = prefs.getInt("adblock_rule_version_"
					+ AdblockUtils.ruleTypeName(type), 0);
		}

		return version;
	}

	/**
	 * commit writes synchronously, so the version is on disk before this returns and survives a
	 * restart.
	 */
	public void setRuleVersion(RuleType type, int version) {
		DebugLog.logToConsole(TAG,
				"set version " + version + " for rule:" + AdblockUtils.ruleTypeName(type));
		this.ruleVersions.put(type, version);
		KApplication.getInstance().getApplicationContext().getSharedPreferences("adblock",
						Context.MODE_PRIVATE)
				.edit()
				.putInt("adblock_rule_version_" + AdblockUtils.ruleTypeName(type), version)
				.commit();
	}

	/**
	 * One path serves as the asset copy target, the download target and the file reapplied by
	 * onRuleFileReady: the files dir plus "/adblock_rule_" + name + ".zip.download".
	 */
	private String getRuleFilePath(RuleType type) {
		return context.getFilesDir()
				+ "/adblock_rule_"
				+ AdblockUtils.ruleTypeName(type) + ".zip.download";
	}

	/**
	 * Applies the stored rule file and saves its version on success
	 * 
	 * @param ruleType
	 *            rule type
	 * @param updated
	 *            whether the rule file was newly downloaded
	 * @param downloadInfo
	 *            version to save
	 */
	private void onRuleFileReady(RuleType ruleType, boolean updated,
			RuleDownloadInfo downloadInfo) {
		// When nothing was downloaded, handleDownload fills downloadInfo with the type's already
		// stored version, so a successful apply rewrites that same number.
		DebugLog.logToConsole(TAG, "onSuccess updated:" + updated);
		FileInputStream inputStream = null;
		try {
			File ruleFile = new File(getRuleFilePath(ruleType));
			inputStream = new FileInputStream(ruleFile);
			boolean applySuccess = callback.applyRuleFile(ruleType, updated,
					inputStream);

			if (applySuccess) {
				setRuleVersion(ruleType, downloadInfo.getVersion());
			}

			inputStream.close();
		} catch (Exception e) {
			// If opening the file failed, inputStream is still null, and the inner catch logs the
			// resulting error; code 4 is reported either way.
			try {
				inputStream.close();
			} catch (Exception e1) {
				DebugLog.log(TAG, "Error" + e1);
			}
			e.printStackTrace();
			callback.onRuleError(ruleType, 4);
		}
	}

	private void reportError(RuleType ruleType, int errorCode) {
		DebugLog.log(TAG, "onError errorCode:" + errorCode);
		callback.onRuleError(ruleType, errorCode);
	}

	/**
	 * Download all rules
	 */
	public void downloadRules() {
		DebugLog.logToConsole(TAG, "download");
		awaitReady();

		// Messages are handled one at a time on the looper thread, in registration order.
		for (int i = 0; i < ruleTypes.size(); i++) {
			RuleType type = ruleTypes.get(i);
			handler.obtainMessage(MSG_REQUEST_DOWNLOAD, type.ordinal(), 0)
					.sendToTarget();
		}
	}

	private void handleDownload(RuleType ruleType) {
		DebugLog.logToConsole(TAG,
				"handleDownload rule:" + AdblockUtils.ruleTypeName(ruleType));

		int cloudVersion = 0;
		String url = null;

		cloudVersion = BrowserConfig.getInstance().getAdblockRuleVersion();
		url = BrowserConfig.getInstance().getAdblockRuleUrl();
		DebugLog.logToConsole(TAG, "handleDownload cloud version: "
				+ cloudVersion);
		DebugLog.logToConsole(TAG, "handleDownload cloud url: " + url);

		// Every type is compared with TYPE_LOCAL's recorded version. Example: local 5 and cloud 7
		// downloads; cloud 5 reapplies the stored file under the type's own version.
		int localVersion = getRuleVersion(RuleType.TYPE_LOCAL);

		RuleDownloadInfo info = new RuleDownloadInfo();
		info.setVersion(cloudVersion);
		info.setUrl(url);

		// 比较local版本与cloud版本
		if (cloudVersion <= localVersion) {
			// local版本比cloud版本新或相等，不进行下载
			info.setVersion(getRuleVersion(ruleType));
			onRuleFileReady(ruleType, false, info);
		} else {
			// local版本比cloud版本旧，需要从Cloud下载
			if (url.trim().equals("")) {
				// A URL that is empty after trimming reports code 3 without opening a connection.
				reportError(ruleType, 3);
			} else {
				downloadFile(ruleType, url, CONNECT_TIMEOUT, info);
			}
		}
	}

	private void downloadFile(RuleType ruleType, String fileUrl, int timeout,
			RuleDownloadInfo info) {
		if (fileUrl == null || timeout <= 0) {
			reportError(ruleType, 1);
			return;
		}

		String outputFilePath = getRuleFilePath(ruleType);

		HttpURLConnection connection = null;
		try {
			DebugLog.logToConsole(TAG, "download file  url:" + fileUrl);
			connection = (HttpURLConnection) new URL(fileUrl).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Charset", "utf8");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.connect();

			int responseCode = connection.getResponseCode();
			// Only statuses 200 to 207 write the file; any other status reports code 4 and leaves
			// the stored file untouched.
			if (responseCode >= 200 && responseCode <= 207) {
				FileOutputStream fos = null;
				InputStream is = null;
				try {
					fos = new FileOutputStream(new File(outputFilePath));
					byte[] buff = new byte[1024];
					int size;
					is = connection.getInputStream();
					// read returns -1 at end of stream; a zero-length read writes nothing.
					while ((size = is.read(buff)) >= 0) {
						if (size > 0) {
							fos.write(buff, 0, size);
						}
					}
				} finally {
					// Both streams are closed before onRuleFileReady runs, so it opens a
					// completely written file.
					if (fos != null)
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					if (is != null)
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				// updated is true here, and info holds the cloud version, which is saved if the
				// apply succeeds.
				onRuleFileReady(ruleType, true, info);
			} else {
				reportError(ruleType, 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reportError(ruleType, 4);
		} finally {
			// Runs on every path and releases the connection; any exception from disconnect is
			// ignored.
			try {
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception e) {
			}
		}
	}
}
