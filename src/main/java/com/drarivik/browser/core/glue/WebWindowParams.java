/*
 * Holds the WebView and result Message for a new-window request. Only the message is exposed
 * through IKCreateWindowParams; the WebView is stored but not read here.
 */
package com.drarivik.browser.core.glue;

import android.os.Message;
import android.webkit.WebView;

import com.drarivik.browser.core.apis.IKCreateWindowParams;

/**
 * 窗口创建参数
 */
public class WebWindowParams implements IKCreateWindowParams {

    private Message message;

    public WebWindowParams(WebView webView, Message resultMsg) {
        this.webView = webView;
        message = resultMsg;
    }

    // IKCreateWindowParams 接口方法
    @Override
    public Message getMessage() {
        return this.message;
    }

    private WebView webView;
}
