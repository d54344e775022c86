/*
 * Holds process-wide MCC state in a lazily created shared instance: a Volley request queue, a
 * cached MCC entry and the last valid MCC, which saveLastValidMcc also writes to the common
 * preferences.
 */
package com.drarivik.browser.utils;

import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.alterel.security.util.Singleton;
import com.drarivik.browser.KApplication;

/**
 * 根据当前用户所处的地理位置获取所属的MCC
 */
public class MCCHelper {

	static private long lastUpdateTime = 0;
	/**
	 * 14 hours is 50,400,000 ms, small enough for the int arithmetic done before widening to long.
	 */
	static private long validDuration = 14*60*60*1000;  // 14 hours
	static private Singleton<MCCHelper> instanceHolder = new Singleton<MCCHelper>() {

		@Override
		public MCCHelper create() {
			return createInstance();
		}

		public MCCHelper createInstance() {
			return new MCCHelper();
		}

	};

	RequestQueue requestQueue = null;
	CachedMcc cachedMcc = new CachedMcc("");
	String lastValidMcc = "";

	static private class CachedMcc  {
		private long timestamp = 0;
		private String mcc = "";
		private String source = "";
		static private long timeoutMs = 14 * 60 * 60 * 1000;  // 14 hours
		public CachedMcc(String source) {
			this.source = source;
		}
	}

	protected MCCHelper() {
		requestQueue = VolleyManager.getRequestQueue();
	}

	public static MCCHelper getInstance() {
		return instanceHolder.get();
	}

	// 找到mcc候，对lastValidMcc进行保存
	public void saveLastValidMcc(String mcc) {
		// An empty value is written on every call, while a non-empty value is written only when it
		// differs from the one kept in memory.
		if (TextUtils.isEmpty(mcc) || !mcc.equals(lastValidMcc)) {
			CommonPrefs.getInstance(KApplication.getInstance()).putString(
					"pref_mcchelper_last_valid_mcc", mcc);

			lastValidMcc = mcc;
		}
	}



	public interface OnQueryMCCListener {

	}


}
