package com.drarivik.browser.core.kandroidwebview;

import android.os.Bundle;

/**
 * QuickWebViewCallBack ，供ElementWebView调用的回掉函数,
 * 提供WebView跳转相关操作
 * 
 */
public interface QuickWebViewCallBack {
	/**
	 * 跳转到下一个空的WebView加载指定地址，或者在指定WebView上加载。
	 */
	void jumpToNextWebView(String url, int index);
	
	/**
	 * 在WebView跳转回空白页时，回到之前页面
	 */
	void onBlankCalled(ElementWebView elementWebView);
	
	/**
	 * 保存WebView的状态
	 */
	void saveState(int index, Bundle bundle);
}
