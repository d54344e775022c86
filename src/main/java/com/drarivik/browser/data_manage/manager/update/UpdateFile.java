/*
 * Downloads one update file in the background and checks it against an MD5 digest. run parses the
 * JSON text held in url into path, size and md5, downloads from that path to a per-type temp file
 * and verifies the digest. It then reports the outcome and the temp path to the observer,
 * including after failures. DownloadFile calls back into this object during the transfer, and only
 * a failed completion is logged.
 */
package com.drarivik.browser.data_manage.manager.update;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.cmb_update.DownloadFile;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.Md5Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateFile implements DownloadFile.Observer, Runnable {
	public interface IObserver {
		void onResult(boolean result, String path);
	}

	private int type;
	private String url;
	private IObserver observer;
	private UpdateFileInfo info;

	UpdateFile(int type, String url, IObserver observer) {
		this.type = type;
		this.url = url;
		this.observer = observer;
	}

	@Override
	public void run() {
		boolean result = false;

		try {
			// The url field is parsed as JSON, not fetched. A JSON array or malformed text throws
			// and leaves result false.
			info = parseInfo(url);
			if (info != null) {
				result = download(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			BrowserLog.error("UpdateFile", "%s", e.toString());
		}

		observer.onResult(result, getTempPath(type));
	}

	private UpdateFileInfo parseInfo(String json) throws JSONException {
		JSONObject jb = (JSONObject) new JSONTokener(json).nextValue();
		if (jb == null) {
			return null;
		}

		UpdateFileInfo info = new UpdateFileInfo();
		if (!jb.isNull("path")) {
			info.path = jb.getString("path");
		}
		if (!jb.isNull("size")) {
			info.size = jb.getLong("size");
		}
		if (!jb.isNull("md5")) {
			info.md5 = jb.getString("md5");
		}

		return info;
	}

	private boolean download(UpdateFileInfo info) {
		String path = getTempPath(type);
		if (!DownloadFile.download(info.path, path, this)) {
			BrowserLog.info("UpdateFile", "download fail!");
			return false;
		} else if (!verifyMd5(path, info.md5)) {
			BrowserLog.info("UpdateFile", "md5 fail!");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds the data directory plus update/<name>/<name>.temp, creating the directory first. For
	 * example, type 8 yields update/hot_search/hot_search.temp under the data directory.
	 */
	private String getTempPath(int type) {
		String path = CommonUtils.getDataDir(BrowserEngine.getAppContext())
				+ String.format("update%s%s%s", File.separator,
						IUpdateHandler.TYPE_NAMES[type], File.separator);

		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}

		path += IUpdateHandler.TYPE_NAMES[type] + ".temp";
		return path;
	}

	private boolean verifyMd5(String path, String expect) {
		File f = new File(path);
		String actual = Md5Utils.md5(f);
		// When the md5 key was absent, expect is null and equals returns false, so verification
		// fails.
		return actual.equals(expect);
	}

	@Override
	public void onStart() {
	}

	@Override
	public boolean onProgress(long progress) {
		return true;
	}

	@Override
	public void onComplete(boolean result, int errCode, String errMsg) {
		if (!result) {
			BrowserLog.info("UpdateFile", "%d,%s", errCode, errMsg);
		}
	}

}
