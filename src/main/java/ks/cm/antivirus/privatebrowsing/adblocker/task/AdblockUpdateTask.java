/*
 * Decides when ad-block rules should be refreshed and drives AdblockFileDownloader. startUpdate
 * first asks the downloader to install the bundled local rules. checkUpdate then compares the time
 * since the last recorded update with a per-mode interval for the current network; when an update
 * is due it posts downloads for the registered rule types and stamps the current time. That time
 * is kept in the "adblock" preferences under "update_last_time" and is seeded with the current
 * time on first construction.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.task;

import android.content.Context;

import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.Singleton;
import com.drarivik.browser.KApplication;
import com.drarivik.logging.DebugLog;
import ks.cm.antivirus.privatebrowsing.adblocker.AdblockUtils.RuleType;

public class AdblockUpdateTask {

	private static Singleton<AdblockUpdateTask> singleton = new Singleton<AdblockUpdateTask>() {

		@Override
		protected AdblockUpdateTask create() {
			return createInstance();
		}

		protected AdblockUpdateTask createInstance() {
			return new AdblockUpdateTask();
		}

	};

	/**
	 * Indexed by UpdateMode ordinal (emergency 0, normal 1), in seconds; with both at 0, an update
	 * is due whenever a network is available.
	 */
	private static final long[] wifiIntervalSeconds = new long[] { 0, 0 };
	private static final long[] networkIntervalSeconds = new long[] { 0, 0 };

	private UpdateMode mode = UpdateMode.UPDATE_MODE_NORMAL;

	AdblockFileDownloader downloader;
	Context context;

	public static AdblockUpdateTask getInstance() {
		return singleton.get();
	}

	public AdblockUpdateTask() {
		this.downloader = AdblockFileDownloader.getInstance();
		this.context = KApplication.getInstance().getApplicationContext();

		long lastUpdate = context.getSharedPreferences(
				"adblock", Context.MODE_PRIVATE)
				.getLong("update_last_time", -1);

		// -1 means no time has been recorded yet.
		if (lastUpdate == -1) {
			// 尚无更新时间记录时，记录上次更新时间为当前时间
			saveLastUpdateTime();
		}
	}

	public void addRule(RuleType ruleType) {
		downloader.addRuleType(ruleType);
	}

	private void saveLastUpdateTime() {
		Long currentTime = System.currentTimeMillis();
		context.getSharedPreferences("adblock",
				Context.MODE_PRIVATE).edit()
				.putLong("update_last_time", currentTime).commit();
	}

	private long getLastUpdateTime() {
		return context.getSharedPreferences("adblock",
				Context.MODE_PRIVATE).getLong(
				"update_last_time", 0);
	}

	private boolean isUpdateDue(UpdateMode mode) {
		// 判断更新条件
		long lastUpdateTime = getLastUpdateTime();
		long currentTime = System.currentTimeMillis();
		// Example: a last update 90,500 ms ago gives a delta of 90 seconds.
		long delta = (currentTime - lastUpdateTime) / 1000;

		if (NetworkUtil.isWifiNetworkAvailable(context)) {
			// wifi下判断间隔
			return delta >= wifiIntervalSeconds[mode.ordinal()];
		} else if (NetworkUtil.isNetworkAvailable(context)) {
			// 其他网络下判断间隔
			return delta >= networkIntervalSeconds[mode.ordinal()];
		}

		// With no network available, no update is ever due.
		return false;
	}

	public void checkUpdate(UpdateMode mode) {
		DebugLog.logToConsole("AdblockFileUpdateTask", "check update mode:"
				+ mode);
		// Holding the lock means the due check, the download request and the timestamp form one
		// step, so concurrent callers cannot both post downloads.
		synchronized (this) {
			if (isUpdateDue(mode)) {
				// downloadRules blocks until the downloader's handler exists. The time is saved
				// once the messages are posted, not when downloads finish.
				downloader.downloadRules();
				saveLastUpdateTime();
			}
		}
	}

	public void startUpdate(UpdateMode mode) {
		DebugLog.logToConsole("AdblockFileUpdateTask", "start mode:" + mode);
		// The field is stored, but checkUpdate receives the mode as an argument.
		this.mode = mode;
		downloader.requestLocalUpdate();
		checkUpdate(this.mode);
	}

	public enum UpdateMode {
		// 紧急更新
		UPDATE_MODE_EMERGECY,
		// 正常更新
		UPDATE_MODE_NORMAL;
	}

	public void setCallback(AdblockFileDownloader.DownloadCallback callback) {
		downloader.setCallback(callback);
	}

	public void deleteRule(RuleType ruleType) {
		DebugLog.logToConsole("AdblockFileUpdateTask", "deleteRuleFile");
		downloader.deleteRuleFile(ruleType);
	}
}
