package com.cmcm.onews.sdk;

import android.os.Bundle;

/**
 * Receives each report as an event name plus a Bundle of parameters.
 */
public interface IInfcReportCallback {
	
	
	/**
	 * 
	 * @param eventName   上报的事件名称
	 * @param paramsBundle  上报的参数集合
	 */
	public void onReport(String eventName , Bundle paramsBundle);
}
