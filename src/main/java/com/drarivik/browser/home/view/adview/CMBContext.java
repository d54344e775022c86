/*
 * Wraps a Context so that component-callback registration is ignored and getApplicationContext
 * returns the wrapper itself. startActivity inspects the intent's URI first. A non-empty URL that
 * matches other than exactly one activity, and is not a market details link, is handed to the
 * browser engine instead of being launched. Otherwise view intents are pinned to a target:
 * ordinary http/https links go to this app's BrowserActivity, while Play Store details links and
 * market links go through updateCustomIntent. If anything fails along the way, an unmodified copy
 * of the intent is launched.
 */
package com.drarivik.browser.home.view.adview;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserUtils;

import java.util.List;

public class CMBContext extends ContextWrapper {
	private final static String GP_PACKAGE_NAME = "com.android.vending";
	
    public CMBContext(Context base) {
        super(base);
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }
    
	/**
	 * 根据intent获取可以打开目标link所有可用浏览器
	 */
	private List<ResolveInfo> getResolveInfo(Intent intent) {
		List<ResolveInfo> resolveInfoList = null;
		PackageManager pm = getPackageManager();
		if (pm != null) {
			try {
				// Any exception from the query is swallowed, so the caller gets null and leaves
				// the intent untouched.
				resolveInfoList = pm.queryIntentActivities(intent, 0);
			} catch (Exception e) {
			}
		}
		return resolveInfoList;
	}

	/**
	 * 确定默认浏览器
	 */
	private ResolveInfo getDefaultInfo(List<ResolveInfo> info) {
		if (info == null) {
			return null;
		}
		// Returns the first entry with isDefault set, skipping null entries.
		for (ResolveInfo resolveInfo : info) {
			if (resolveInfo != null && resolveInfo.isDefault) {
				return resolveInfo;
			}
		}
		return null;
	}
	
	private void updateCustomIntent_for_CMB(Intent intent) {
		intent.setClassName(getPackageName(), BrowserActivity.class.getName());
	}

	/**
	 * 优先使用默认应用打开; 无默认时使用包名匹配的应用, 否则使用第一个可用应用.
	 */
	private void updateCustomIntent(Intent intent, String packageName) {
		// With no default, entries are matched against packageName case-insensitively. For
		// example, [com.a, com.android.vending] picks the second entry, and with no match com.a is
		// chosen. An empty list makes get(0) throw, which the catch in startActivity handles by
		// launching the original intent.
		List<ResolveInfo> reslist = getResolveInfo(intent);
		if (reslist != null) {
			//获取默认浏览器
			ResolveInfo defaultInfo = getDefaultInfo(reslist);
			if (defaultInfo == null) {
				//如果没有默认, 优先选择指定包名, 否则取第一个.
				boolean setified = false;
				for (ResolveInfo resolveInfo : reslist) {
					if (resolveInfo.activityInfo != null
							&& resolveInfo.activityInfo.packageName
									.equalsIgnoreCase(packageName)) {
						intent.setClassName(resolveInfo.activityInfo.packageName,
								resolveInfo.activityInfo.name);
						setified = true;
						break;
					}
				}
				if (!setified) {
					final ResolveInfo first = reslist.get(0);
					intent.setClassName(first.activityInfo.packageName,
							first.activityInfo.name);
				}
			} else {
				intent.setClassName(defaultInfo.activityInfo.packageName,
						defaultInfo.activityInfo.name);
			}
		}
	}
    
    @Override
    @SuppressWarnings("deprecation")
    public void startActivity(Intent intent) { 
    	if (null == intent) {
    		super.startActivity(intent);
    		return;
    	}

		Uri uri = intent.getData();
    	if (null != uri && null != uri.toString()) {
			String url = uri.toString();
    		// Sends message 2309 carrying the URL to BrowserEngine and returns without launching
    		// anything.
    		if (!TextUtils.isEmpty(url) && BrowserUtils.queryActivities(this, intent).size() != 1 && !url.startsWith("market://details")) { //可处理的应用不唯一,则显示应用选择界面
    			Message msg = Message.obtain();
    			msg.what = 2309;
    			msg.obj = url;
    			BrowserEngine.getInstance().sendEngineMessage(msg);
    			return;
    		}
    	}
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

    	// The copy is taken after the flags are added, so the fallback launch in the catch keeps
    	// them.
    	Intent intent_orig = new Intent(intent);
    	try{
    		String uriString = null;
    		// Each throw, and any other exception such as a null action, lands in the catch, which
    		// launches intent_orig unchanged.
    		if(null == intent.getData() || (uriString = intent.getData().toString()) == null){
    			throw new Exception( "null uri");
    		}else if(!intent.getAction().equals(Intent.ACTION_VIEW)){
    			throw new Exception( "not view action");
    		}else if(uriString.startsWith("http://") || uriString.startsWith("https://")){
    			if(uriString.startsWith("https://play.google.com/store/apps/details") || uriString.startsWith("http://play.google.com/store/apps/details")){
					updateCustomIntent(intent, GP_PACKAGE_NAME);
    			}else{
    				updateCustomIntent_for_CMB(intent);
    			}
    		}else if(uriString.startsWith("market://")){
				updateCustomIntent(intent, GP_PACKAGE_NAME);
    		}
    		super.startActivity(intent);
    	}catch(Exception e){
    		super.startActivity(intent_orig);
    	}
    }
}
