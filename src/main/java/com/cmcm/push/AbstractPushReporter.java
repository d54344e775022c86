/*
 * Base class for push reporters. It holds the registration id and report type, plus the
 * message-action id and type, that subclasses report. Two download observers turn the final status
 * of a registration request or a message-action request into the abstract success or failure
 * callbacks. Both observers read those shared fields when the status arrives, so setRegInfo or
 * setMsgAction must run before a request starts, and the values must not change until it
 * completes. isReportNeeded compares the current channel, app version, locale, network codes and
 * manufacturer with the values saveParams last stored in PushPreferences, using the context set
 * through setContext.
 */
package com.cmcm.push;

import android.content.Context;

import com.cmcm.http.Download;

/**
 *
 *<B>Description:</B>上報抽象父類 <br>
 *
 */
public abstract class AbstractPushReporter {
    /**
     * Report kinds sent to the server, each with an int code; only the registration kind exists.
     */
    public enum ReportType {
    	/**注册信息上报**/
        TYPE_Reg(1);
        private int value = 0;
        ReportType(int value) {
            this.value = value;
        }
        /**
         * Maps a code back to its kind and returns null for any unknown code: fromValue(1) gives
         * TYPE_Reg, while fromValue(2) gives null.
         */
        public static ReportType fromValue(int value) {
        	ReportType type = null;
            switch (value) {
            case 1:
            	type = ReportType.TYPE_Reg;
                break;
            default :
            	break;
            }
            return type;
        }
    }

	//last report info
	protected long lastReportTime = 0;
	/**
	 * Registration id set by setRegInfo; regObserver passes it to onRegSucceeded or onRegFailed.
	 */
	protected String regId;
	protected String appKey;
	/**
	 * Null until setContext is called; isParamsChanged and saveParams pass it to PushPreferences
	 * and PushUrls.
	 */
	protected Context context = null;
	public void setContext(Context context) {
	    this.context = context;
	}
	public Context getContext() {
		return this.context;
	}
	//下載回調接口
	protected Download.DownloadObserver regObserver = new Download.DownloadObserver() {
		@Override
		public void onStatus(int ntype, int resultCode, int downloadBytes, Object resultObj) {
			// Registration report status: ntype 1 marks the start and ntype 3 completion, where
			// resultCode 1000 is success. ntype 2 is ignored.
			try {
                PushLogger.getInstance().log("ntype=" + ntype + " nParam1=" + resultCode);
		        String errorMsg = "";
	            // Any result other than 1000 is logged with the error text, but only when
	            // resultObj is a String; any other payload is logged as an empty message.
	            if (resultCode != 1000) {
	            	if (resultObj != null && resultObj instanceof String) {
	            		errorMsg = (String)resultObj;
	            	}
	            	PushLogger.getInstance().log("error msg = " + errorMsg + " nType = " + ntype);
	            }
				if(ntype == 1){
		            PushLogger.getInstance().log("reg id report begin");
				}else if(ntype == 2){
				}else if(ntype == 3){
					if (resultCode == 1000) {
		                PushLogger.getInstance().log("reg id report succuss");				
						// Passes the regType and regId values held when completion arrives, not
						// the values held when the request began.
						onRegSucceeded(regType, regId);
					} else {
				        PushLogger.getInstance().log("reg id report failure");	
						onRegFailed(regType, regId);
					}
				}
			} catch (Exception e) {
				// Exceptions thrown by the subclass callbacks are caught here and printed, so they
				// never propagate back into the downloader.
				e.printStackTrace();
			}
		}
	};
	
	//透傳消息類型 
	protected int msgActionType;
	//透傳消息的ID
	protected String msgActionId;
	/**
	 * Same status protocol as regObserver, but completion goes to the message-action callbacks
	 * with msgActionType and msgActionId.
	 */
	protected Download.DownloadObserver msgObserver = new Download.DownloadObserver() {
		@Override
		public void onStatus(int ntype, int resultCode, int downloadBytes, Object resultObj) {
			try {
                PushLogger.getInstance().log("ntype=" + ntype + " nParam1=" + resultCode);
		        String errorMsg = "";
	            if (resultCode != 1000) {
	            	if (resultObj != null && resultObj instanceof String) {
	            		errorMsg = (String)resultObj;
	            	}
	            	PushLogger.getInstance().log("error msg = " + errorMsg + " nType = " + ntype);
	            }
				if (ntype == 1){
					PushLogger.getInstance().log("msg action report begin");
				}else if(ntype == 2){
				}else if(ntype == 3){
					if (resultCode == 1000) {
		                PushLogger.getInstance().log("msg action report succuss");				
						onMsgActionSucceeded(msgActionType, msgActionId);
					} else {
						PushLogger.getInstance().log("msg action report failure");	
						onMsgActionFailed(msgActionType, msgActionId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	};
	//注冊類型
	protected ReportType regType = ReportType.fromValue(1);
	
	/**
	 * A null regType keeps the previous type, while regid is always overwritten, null included.
	 * The report time is kept in whole seconds, so 5,999 ms truncates to 5. Always returns true.
	 */
	public boolean setRegInfo(ReportType regType, String regid) {
		if (regType != null) {
			this.regType = regType;
		}
		regId = regid;
		lastReportTime = System.currentTimeMillis() / 1000;
		return true;
	}
	
	/**
	 * 設置消息行為統計ID
	 * @param msgValue 消息ID
	 * @param type 消息類型
	 * @return true
	 */
	public boolean setMsgAction(String msgValue, int type) {
		// Both values are read later by msgObserver when its request completes.
		msgActionId = msgValue;
		msgActionType = type;	
		return true;
	}
	
	/**
	 * Subclasses send the actual request, presumably with regObserver or msgObserver as the
	 * observer.
	 */
	abstract public void doReport();
	//判斷是否可以上報
	abstract public boolean isReady();
	/**
	 * Tag that identifies this reporter; its use lies with the subclasses and callers.
	 */
	abstract public String getReportTag();
	abstract protected void onMsgActionSucceeded(int type, String msgValue);
	abstract protected void onMsgActionFailed(int type, String msgValue);
	abstract protected void onRegSucceeded(ReportType regType, String regid);
	abstract protected void onRegFailed(ReportType regType, String regid);

	/**
	 * True only when at least one stored parameter differs from its current value.
	 */
	public boolean isReportNeeded() {
		boolean ret = false;

		if (isParamsChanged()) {
			PushLogger.getInstance().log("isNeedReport return true");
			ret = true;
		} else {
			PushLogger.getInstance().log("isNeedReport return false");
		}

		return ret;
	}
	
	/**
	 * Checks the parameters in a fixed order and returns on the first difference. Comparison
	 * ignores case, so a stored "en" and a current "EN" count as unchanged. A null current value
	 * is skipped and never counts as a change. A key that was never stored reads as "", so the
	 * first check with any non-empty current value reports a change.
	 */
	private boolean isParamsChanged() {
		PushPreferences prefs = PushPreferences.getInstance(context);
		// Without preferences nothing can be compared, so no report is requested.
		if(prefs == null) {
			return false;
		}

		String strCurChannel = prefs.getString("channel_push_topic", "");
		String strChannel = PushUrls.getChannel(context);
		if (strChannel != null && !strCurChannel.equalsIgnoreCase(strChannel)) {
			PushLogger.getInstance().log("channel params changed");
			return true;
		}

		String strCurApkVersion = prefs.getString("apk_version_cm_push_topic", "");
		String strAppVersion = PushUrls.getAppVersion(context);
		if (strAppVersion != null && !strCurApkVersion.equalsIgnoreCase(strAppVersion)) {
			PushLogger.getInstance().log("ver params changed");
			return true;
		}

		String strCurLanguage = prefs.getString("language_push_topic", "");
		String strLanguage = PushUrls.getLanguage(context);
		if (strLanguage != null && !strCurLanguage.equalsIgnoreCase(strLanguage)) {
			PushLogger.getInstance().log("language params changed");
			return true;
		}

		String strCurCountry = prefs.getString("country_push_topic", "");
		String strCountry = PushUrls.getCountry(context);
		if (strCountry != null && !strCurCountry.equalsIgnoreCase(strCountry)) {
			PushLogger.getInstance().log("country params changed");
			return true;
		}

		String strCurCL = prefs.getString("country_language_push_topic", "");
		String strCL = PushUrls.getCountryLanguage(context);
		if (strCL != null && !strCurCL.equalsIgnoreCase(strCL)) {
			PushLogger.getInstance().log("country_language params changed");
			return true;
		}

		String strCurMcc = prefs.getString("mcc_push_topic", "");
		String strMcc = PushUrls.getMcc(context);
		if (strMcc != null && !strCurMcc.equalsIgnoreCase(strMcc)) {
			PushLogger.getInstance().log("mcc params changed");
			return true;
		}

		String strCurMnc = prefs.getString("mnc_push_topic", "");
		String strMnc = PushUrls.getMnc(context);
		if (strMnc != null && !strCurMnc.equalsIgnoreCase(strMnc)) {
			PushLogger.getInstance().log("mnc params changed");
			return true;
		}
		
		String strCurMF = prefs.getString("manufacture_push_topic", "");
		// The manufacturer comes straight from the platform Build constants instead of PushUrls.
		String strMF = android.os.Build.MANUFACTURER;
		if (strMF != null && !strCurMF.equalsIgnoreCase(strMF)) {
			PushLogger.getInstance().log("mf params changed");
			return true;
		}
		
		return false;
	}

	/**
	 * Writes the same keys that isParamsChanged reads. A null current value leaves the stored one
	 * untouched, which matches how isParamsChanged skips nulls. After saving, isReportNeeded
	 * returns false until some value changes.
	 */
	protected void saveParams() {
		PushPreferences prefs = PushPreferences.getInstance(context);
		if(prefs == null) {
			return;
		}

		String strChannel = PushUrls.getChannel(context);
		if (strChannel != null) {
			prefs.putString("channel_push_topic", strChannel);
		}

		String strAppVersion = PushUrls.getAppVersion(context);
		if (strAppVersion != null) {
			prefs.putString("apk_version_cm_push_topic", strAppVersion);
		}

		String strLanguage = PushUrls.getLanguage(context);
		if (strLanguage != null) {
			prefs.putString("language_push_topic", strLanguage);
		}

		String strCountry = PushUrls.getCountry(context);
		if (strCountry != null) {
			prefs.putString("country_push_topic", strCountry);
		}
		
		String strCL = PushUrls.getCountryLanguage(context);
		if (strCL != null) {
			prefs.putString("country_language_push_topic", strCL);
		}

		String strMcc = PushUrls.getMcc(context);
		if (strMcc != null) {
			prefs.putString("mcc_push_topic", strMcc);
		}

		String strMnc = PushUrls.getMnc(context);
		if (strMnc != null) {
			prefs.putString("mnc_push_topic", strMnc);
		}
		String strMF = android.os.Build.MANUFACTURER;
		if (strMF != null) {
			prefs.putString("manufacture_push_topic", strMF);
		}
	}
}
