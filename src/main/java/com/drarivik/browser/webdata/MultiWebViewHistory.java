/*
 * Holds the saved history of several tabs, one IWebViewHistory per tab, plus the tab count and
 * current tab index. fromBundle reads each tab's nested Bundle and parses it with the class that
 * fits the API level; saveTo writes the tabs back through the matching toBundle, chosen by
 * storageMode.
 */
package com.drarivik.browser.webdata;

import android.os.Build;
import android.os.Bundle;

import com.drarivik.browser.core.kandroidwebview.QuickWebView;

import java.util.ArrayList;
import java.util.List;

public class MultiWebViewHistory implements IWebViewHistory{

	private int size;
	private List<IWebViewHistory> histories;
	/** 1: WebViewHistoryList，2: ChromiumWebViewState */
	private int storageMode;
	private int currentIndex;
	public void setHistories(List<IWebViewHistory> histories) {
		this.histories = histories;
	}
	
	public void setSize(int size){
		this.size = size;
	}
	
	public int getSize(){
		return size;
	}
	
	public void setCurrentIndex(int currentIndex){
		this.currentIndex = currentIndex;
	}
	public int getCurrentIndex(){
		return currentIndex;
	}
	
	/**
	 * Must run before saveTo on any instance not built by fromBundle; otherwise storageMode stays
	 * 0, no case matches and every tab Bundle is null.
	 */
	public void detectStorageMode(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			storageMode = 1;
		} else {
			storageMode = 2;
		}
	}
	
	public static MultiWebViewHistory fromBundle(Bundle bundle){
		if(bundle == null){
			return null;
		}
		int size = bundle.getInt("liebao_webview_size", 0);
		// A count of zero, or a Bundle without the key, yields null instead of an empty history.
		if(size == 0){
			return null;
		}
		MultiWebViewHistory history = new MultiWebViewHistory();
		history.setSize(size);
		int currentIndex = bundle.getInt("liebao_cur_webview_index", 0);
		history.setCurrentIndex(currentIndex);
		List<IWebViewHistory> parseData = new ArrayList<IWebViewHistory>();
		for(int i = 0; i < size; i++){
			Bundle tabBundle = bundle.getBundle( QuickWebView.getLieBaoStateBundleTag(i) );
			// A tab whose nested Bundle is missing or holds no state adds a null entry, so list
			// positions still equal tab indices.
			IWebViewHistory states = historyFromBundle(tabBundle);
			parseData.add(states);
		}
		history.detectStorageMode();
		history.setHistories(parseData);
		return history;
	}
	
	private static IWebViewHistory historyFromBundle(Bundle tabBundle){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			return WebViewHistoryList.fromBundle(tabBundle);
		} else {
			return ChromiumWebViewState.fromBundle(tabBundle);
		}
	}
	
	public boolean saveTo(Bundle outState){
		Bundle bundle = new Bundle();
		bundle.putInt("liebao_webview_size", getSize());
		bundle.putInt("liebao_cur_webview_index", getCurrentIndex());
		for(int i = 0; i < getSize(); i++){
			Bundle tabBundle = historyToBundle(i);
			bundle.putBundle( QuickWebView.getLieBaoStateBundleTag(i), tabBundle);
			// The size and index sit in a nested Bundle under "tabbundle", so reading it back
			// needs that nested Bundle passed to fromBundle; with size 0, outState is left
			// untouched.
			outState.putBundle("tabbundle", bundle);
		}
		return true;
	}
	
	private Bundle historyToBundle(int i){
		if(i >= histories.size()){
			throw new ArrayIndexOutOfBoundsException();
		}
		IWebViewHistory history = histories.get(i);
		Bundle bundle = null;
		switch(storageMode){
		case 1:
			WebViewHistoryList wvh = (WebViewHistoryList)history;
			bundle = WebViewHistoryList.toBundle(wvh);
			break;
			case 2: 
				ChromiumWebViewState webViewhis = (ChromiumWebViewState)history;
			bundle = ChromiumWebViewState.toBundle(webViewhis);
			break;
		}
		return bundle;
	}
}
