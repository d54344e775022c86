/*
 * Downloads files announced by push messages and moves them into place. One instance, bound to the
 * first non-null context, keeps a cache directory under the app's data dir and a list of handles
 * keyed by positive id. startDownload stores the message and its handle in fields, derives a
 * temporary path, and starts an MD5-verified download that reports back to onStatus. onStatus acts
 * only while those fields are set, and startDownload clears them when the download call returns.
 * On success the temp file is renamed to the service-built final path and the service records the
 * action; on failure the temp file is deleted.
 */
package com.cmcm.push.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.cmcm.http.Download;
import com.cmcm.http.Md5VerifiedDownload;
import com.cmcm.push.ConfigKeys;
import com.cmcm.push.NumberParser;
import com.cmcm.push.PushManager;
import com.cmcm.push.PushPreferences;
import com.cmcm.push.pushapi.IPushHandle;
import com.cmcm.push.pushapi.IPushService;
import com.cmcm.push.pushapi.PushConfig;
import com.cmcm.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class PushDownloader implements Download.DownloadObserver {
	private final long retryIntervalMs = 1000 * 3600 * 4; // 4 hours
	private ArrayList<HandleEntry> handles = new ArrayList<HandleEntry>();
	private Handler handler = null;
	private String cacheDir = null;
	private List<String> pendingIds = null;	
	private PushConfig message = null;
	private IPushHandle handle = null;
	private Context context = null;
	final static private Object LOCK = new Object();
	private final String dirName = "commonmsg";
		
	private PushDownloader(Context context){
		this.context = context;
		createCacheDir(context);
	}

	/**
	 * Registry entry holding either a ready handle or, when handle is null, a class name that
	 * getHandle instantiates on demand; flags stays -1 for entries added through addHandle.
	 */
	private class HandleEntry{
		IPushHandle handle = null;	
		int id = 0;
		String className = null;
		int flags = -1;
		
		public HandleEntry(IPushHandle handle, int id, int flags){
			this.handle = handle;
			this.id = id;
			this.flags = flags;
		}
	};
	
	/**
	 * Ids must be positive and unique: adding id 5 twice returns true and then false, leaving one
	 * entry.
	 */
	public synchronized boolean addHandle(IPushHandle handle, int id){
		if(handle == null || id <= 0) return false;
		
		HandleEntry entry = new HandleEntry(handle, id, -1);
		boolean result = true; 
		for (HandleEntry item : handles) {
			if(item.id == id){
				result = false;
				break;
			}
		}
		
		if(result){
			handles.add(entry);
		}
		
		return result;
	}	

	static private PushDownloader instance = null;
	public static synchronized PushDownloader getInstance(Context context){
		// The first non-null context fixes the instance and later contexts are ignored; a null
		// context before creation returns null.
		if (instance == null && context != null){
			instance = new PushDownloader(context);
		}
		return instance;
	}
	
	private void createCacheDir(Context context){
		if (context == null) return;
		
		PackageManager manager = context.getPackageManager();
		try {
			ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);

			// A dataDir D gives D/commonmsg/ with a trailing separator, so keys can be appended
			// directly.
			cacheDir = info.dataDir + File.separator + dirName + File.separator;
			File dir = new File(cacheDir);
			dir.mkdirs();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public String getCacheDir(Context context){
		if(cacheDir == null && context != null){
			createCacheDir(context);
		}
		return cacheDir;
	}
	
	public IPushHandle getHandle(int id){
		// Negative ids give null; otherwise the first entry with a matching id wins.
		if (id < 0) return null;
		
		HandleEntry requestEntry = null;
		IPushHandle foundHandle = null;
		if(foundHandle == null){
			for (HandleEntry handleEntry : handles) {
				if (handleEntry.id == id){
					foundHandle = handleEntry.handle;
					requestEntry = handleEntry;
					break;
				}
			}
		}
	
		// Entries registered only by class name are instantiated on demand
		if(foundHandle == null && requestEntry != null && requestEntry.handle == null){
			// Reflection uses the public no-argument constructor and builds a new object on every
			// call, which is not stored back in the entry; any reflection failure leaves the
			// result null.
			if(requestEntry.className != null && requestEntry.className.length() > 0){
				try {
					Class<?> c = Class.forName(requestEntry.className);
					Constructor<?> cons;
					cons = c.getConstructor();
					foundHandle = (IPushHandle)cons.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return foundHandle;
	}
	
	@Override
	public void onStatus(int type, int code, int downloadBytes, Object resultObj) {
		// Callbacks that arrive outside startDownload, when message or handle is null, are
		// ignored, as are types other than 3.
		if(handle == null || message == null) return;
		if(type != 3) return;
		
		boolean bSuccess = false;
		// Only code 1000 counts as success.
		if(code == 1000){
			bSuccess = true;
		}else{
			bSuccess = false;
		}
		
		if(!bSuccess){
			ComMsgLogger.getInstance().log("push download fail, error code:" + code);
			
			try {
				String tmpPath = null;
				// A failed download removes its partial temp file, so the next attempt starts
				// without it.
				tmpPath = buildTempPath(context, handle.getId(), message.getNotifyId());
				
				if(tmpPath != null && !TextUtils.isEmpty(tmpPath)){
					File tmpFile = new File(tmpPath);
					
					if(tmpFile != null){
						if(tmpFile.isFile()){
							tmpFile.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
			return;
		}
		
		ComMsgLogger.getInstance().log("push download success.");
		
		String tmpPath = buildTempPath(context, handle.getId(), message.getNotifyId());
		String outPath = null;
		
		PushManager pm = PushManager.getInstance();
		IPushService service = null;
		if(pm != null){
			service = pm.getPushService();
		}
		
		if(service != null){
			// The final path comes from the push service for the same handle id and notify id, the
			// same call that buildTempPath appends .tmp to.
			outPath = service.buildPath(context, handle.getId(), message.getNotifyId());
		}
		
		if(outPath == null || TextUtils.isEmpty(outPath)){
			return;
		}

		if(tmpPath == null || TextUtils.isEmpty(tmpPath)){
			return;
		}
		
		try {
			File tempFile = new File(tmpPath);
			File outFile = new File(outPath);
			
			if(tempFile == null || outFile == null) return;
			
			// Any existing final file is removed first so that renameTo can put the new one in its
			// place.
			outFile.delete();

			bSuccess = false;
			bSuccess = tempFile.renameTo(outFile);
			if(bSuccess){
				ComMsgLogger.getInstance().log("push file rename success.");

				PushPreferences pref = PushPreferences.getInstance(context);
				if(pref != null){
					// The last-try time is reset to 0 after a good rename; startDownload writes
					// the current time in milliseconds before each attempt.
					pref.putLong("push_last_download_try_ms", 0L);
				}
				
				if(service != null){
					int notifyId = message.getNotifyId();
					String packageName = message.getValue(ConfigKeys.PACKAGE_NAME);
					service.saveCommonAction(context, notifyId, packageName);
					
					// The message source doubles as a window id. A non-numeric source gives -1,
					// and only positive values trigger deleteMessage.
					long windowId = NumberParser.parseLongOrDefault(message.getSource(), -1);
					int intWindowId = (int)windowId;
						
					if(intWindowId > 0){
						service.deleteMessage(context, intWindowId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns false for a null message, a non-positive limit or notify id, a null handle, or a
	 * missing url, md5 or temp path.
	 */
	public synchronized boolean startDownload(PushConfig message, IPushHandle handle) {

		boolean bSuccess = true;
		if (message == null) return false;
		
		int limitCount = message.getLimitCount();
		int notifyId = message.getNotifyId();
		
		if(limitCount <= 0 || notifyId <= 0) return false;
		if(handle == null) return false;
		
		this.message = message;
		this.handle = handle;
		
		bSuccess = false;
		String url = message.getValue(ConfigKeys.URL);
		String md5 = message.getValue(ConfigKeys.MD5);
		String outPath = buildTempPath(context, handle.getId(), message.getNotifyId());

		// A missing url, md5 or path skips the download, and the method returns false.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5) || TextUtils.isEmpty(outPath)) {	
			ComMsgLogger
					.getInstance()
					.log("download param error.");
			long windowId = NumberParser.parseLongOrDefault(message.getSource(), -1);
			int intWindowId = (int)windowId;
			TextUtils.isEmpty(url);
		} else {
			ComMsgLogger.getInstance().log(
					"url:" + (url != null ? url : "null"));
			ComMsgLogger.getInstance().log(
					"md5:" + (md5 != null ? md5 : "null"));
			ComMsgLogger.getInstance().log(
					"path:" + (outPath != null ? outPath : "null"));

			PushPreferences pref = PushPreferences.getInstance(context);
			if(pref != null){
				// The time is recorded before the download, so a started attempt is timestamped
				// even if it fails.
				pref.putLong("push_last_download_try_ms", System.currentTimeMillis());
			}
			
			bSuccess = true;
			Md5VerifiedDownload download = new Md5VerifiedDownload();
			// The download reports through onStatus on this object, which reads the message and
			// handle fields set above.
			bSuccess = download.download(url, outPath, this, md5);	
		}
		
		// Both fields are cleared once the download call returns, so any later onStatus call is
		// ignored.
		this.message = null;
		this.handle = null;
		
		return bSuccess;
	}

	/**
	 * Returns the service-built path plus ".tmp"; for example, "/d/a" becomes "/d/a.tmp". Returns
	 * null when context or key is missing, notifyId <= 0, or there is no cache dir.
	 */
	private String buildTempPath(Context context, String key, int notifyId){
		if (context == null || TextUtils.isEmpty(key) || notifyId <= 0) {
			return null;
		}

		PushDownloader downloader = PushDownloader.getInstance(context);
		if(downloader == null){
			return null;
		}
		
		String cacheDir = downloader.getCacheDir(context);
		if (cacheDir == null) {
			return null;
		}
		
		// cacheDir already ends with a separator, so the key is appended directly. This path is
		// passed to FileUtils.preparePath, while the returned name comes from the service's
		// buildPath.
		String outPath = cacheDir + key;

		if (TextUtils.isEmpty(outPath))
			return null;
		
		FileUtils.preparePath(outPath);

		PushManager pm = PushManager.getInstance();
		
		IPushService service = null;
		if(pm != null){
			service = pm.getPushService();
		}

		String tmpPath = null;
		if(service != null){
			tmpPath = service.buildPath(context, key, notifyId);
		}
		tmpPath += ".tmp";
		
		return tmpPath;
	}	
}
