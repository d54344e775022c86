package com.drarivik.browser.webdata;

import java.io.Serializable;

/**
 * WebView历史记录状态的父接口
 * 
 * @see ChromiumWebViewState
 * @see WebViewHistoryList
 * 
 */
public interface IWebViewHistory extends Serializable {

}
