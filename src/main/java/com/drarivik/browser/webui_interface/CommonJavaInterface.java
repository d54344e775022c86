/*
 * Answers two page queries, the network state and a stored URL parameter, and sends each answer
 * back through the inherited _callback rather than as a return value. handleJs2Java takes a
 * JSONObject message, reads its "token" as the call id and dispatches on the function name. The
 * same methods are also exposed to the page directly. setUrlParm has to run before getUrlParme for
 * the page to get a real value.
 */
package com.drarivik.browser.webui_interface;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drarivik.browser.core.glue.IKJs2JavaHandler;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.NetworkUtils;

import org.json.JSONObject;

/**
 * 通用方法
 */
public class CommonJavaInterface extends WebViewJsBridge implements IKJs2JavaHandler {

    private String mUrlParme;

    public CommonJavaInterface(WebView webview) {
        super(webview);
    }

    public void setUrlParm(String param) {
        mUrlParme = param;
    }

    @Override
    public String handleJs2Java(Object meg, String func) {
        // A message that is not a JSONObject, or that has no "token", throws and is only printed,
        // so the page's callback never fires for that call.
        if (func.equals("getNetworkStatus")) {
            try {
                JSONObject jsonObj = (JSONObject) meg;
                String callId = jsonObj.getString("token");
                getNetworkStatus(callId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (func.equals("getUrlParme")) {
            try {
                JSONObject jsonObj = (JSONObject) meg;
                String callId = jsonObj.getString("token");
                getUrlParme(callId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Always null, because results travel asynchronously through _callback.
        return null;
    }

    /**
     * 获取网络状态
     */
    @JavascriptInterface
    public void getNetworkStatus(String callId) {
        // 0:wifi
        // 1:2G/3G
        // 2:无网络
        int iNetworkType;
        // Availability is checked first, so the wifi test only decides between 0 and 1; with no
        // network the answer is 2.
        if (NetworkUtils.isNetworkAvailable(BrowserActivity.getInstance())) {
            iNetworkType = NetworkUtils.isWifiConnected(BrowserActivity.getInstance())?0:1;
        } else {
            iNetworkType = 2;
        }
        _callback("getNetworkStatus", callId, true, "", String.valueOf(iNetworkType));
    }

    /**
     * 获取url 参数
     */
    @JavascriptInterface
    public void getUrlParme(String callId) {
        // If setUrlParm was never called, the value is null and the page receives the text null.
        _callback("getUrlParme", callId, true, "", mUrlParme);
    }
}
