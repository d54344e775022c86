/*
 * Builds the agent id string from device and app details gathered through DeviceInfo. The details
 * are collected once and kept in fields, on the first getAgentId call unless collectInfo ran
 * earlier. pid and pid2 are read fresh on every call.
 */
package com.cmcm.agent;

import android.content.Context;
import android.os.Build;

import com.drarivik.browser.utils.BrowserLog;

public class DefaultAgentConfig extends AgentConfig {
	private boolean rooted;
	private String mac;
	private String pid2;
	private String androidId;
	private String model;
	private String language;
	private String serial;
	private int versionCode;
	private int mcc;
	private Context context;
	private boolean initialized;

	public DefaultAgentConfig(Context context) {
		// Keeps the application context, so the config does not hold on to a shorter-lived context
		// passed in.
		this.context = context.getApplicationContext();
	}
	
	public void collectInfo() {
		rooted = DeviceInfo.isRooted();
		// mac and serial are always empty here, so those keys go out with no value.
		mac = "";
		serial = "";
		pid2 = DeviceInfo.getPid2(this.context);
		androidId = DeviceInfo.getAndroidId(this.context);
		versionCode = DeviceInfo.getVersionCode(context);
		mcc = DeviceInfo.getMcc(context);
		model = DeviceInfo.getModel();
		language = DeviceInfo.getLanguage(context);
		initialized = true;
	}
	
	@Override
	public Context getContext() {
		return context;
	}
	
	@Override
	public boolean isDebug() {
		return false;
	}
	
	@Override
	public String getAgentId() {
		if(!initialized) {
			collectInfo();
		}
		// Produces a query-string form such as
		// aid=<id>&svrid=&pid=...&prodid=138&ver=<code>...&root=false. Only model is URL-encoded
		// (by DeviceInfo.getModel); all other values are appended as they are.
		StringBuilder sb = new StringBuilder("");
		sb.append("aid=").append(androidId);
		sb.append("&svrid=").append("");
		sb.append("&pid=").append(DeviceInfo.getPid(this.context));
		sb.append("&pid2=").append(DeviceInfo.getPid2(this.context));
		sb.append("&tryno=").append("");
		sb.append("&prodid=").append("138");
		sb.append("&ver=").append(versionCode);
		sb.append("&mcc=").append(mcc);
		sb.append("&cl=").append(language);
		sb.append("&mac=").append(mac);
		sb.append("&apilevel=").append(Build.VERSION.SDK_INT);
		sb.append("&brand=").append(Build.BRAND);
		sb.append("&model=").append(model);
		sb.append("&serial=").append(serial);
		sb.append("&root=").append(rooted);
		if(this.isDebug()) {
			BrowserLog.debug("KSupport", "get public data: "  + sb);
		}
		return sb.toString();
	}
}
