/*
 * Chrome-side callbacks that a backend forwards to the browser: progress, favicon, title and touch
 * icon, JavaScript dialogs and timeouts, console messages, window creation, focus and closing,
 * geolocation prompts, file choosers, visited history, custom full-screen views, video posters and
 * autofill. Most match WebChromeClient methods with the WebView argument dropped, as the
 * see-references note; onCreateNewWindow keeps it. Implementations receive these in whatever order
 * the engine raises them.
 */
package com.drarivik.browser.core.apis;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface IKWebViewDataClient {

    /**
     * Progress is passed as the backend reports it; WebChromeClient uses a range of 0 to 100.
     */
    public void onProgressChanged(int newProgress);

    public void onReceivedFavicon(Bitmap icon);

    /**
     * As with WebChromeClient, returning true means this client handles the dialog and must later
     * confirm or cancel the JsResult itself.
     */
    public boolean onJsAlert(String url, String message, JsResult result);

    /**
     * defaultValue pre-fills the prompt, and the text is returned through JsPromptResult.
     */
    public boolean onJsPrompt(String url, String message, String defaultValue,
                              JsPromptResult result);

    /**
     * A confirm is answered by calling confirm or cancel on the JsResult.
     */
    public boolean onJsConfirm(String url, String message, JsResult result);

    /**
     * The JsResult decides whether the page may be left.
     */
    public boolean onJsBeforeUnload(String url, String message, JsResult result);

    /*
     * @see android.webkit.WebChromeClient#onConsoleMessage(ConsoleMessage)
     */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage);

    /*
     * @see android.webkit.WebChromeClient#onCreateWindow(WebView, boolean,
     * boolean, Message)
     */
    public boolean onCreateNewWindow(WebView view, final boolean isDialog,
                                     final boolean isUserGesture,
                                     final Message resultMsg);

    /*
     * @see android.webkit.WebChromeClient#onRequestFocus(WebView)
     */
    public void onRequestFocus();

    /*
     * @see
     * android.webkit.WebChromeClient#onGeolocationPermissionsShowPrompt(String,
     * android.webkit.GeolocationPermissions.Callback)
     */
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback);

    /*
     * @see android.webkit.WebChromeClient#onReceivedTouchIconUrl(WebView, String, boolean)
     */
    public void onReceivedTouchIconUrl(String url, boolean precomposed);

    /**
     * Takes no arguments, so the window meant is the one whose client receives the call.
     */
    public void onCloseWindow();


    /*
     * @see android.webkit.WebChromeClient#onShowFileChooser(WebView, ValueCallback,
     * WebChromeClient.FileChooserParams)
     */
    public void onShowFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * Single-Uri counterpart of onShowFileChooser, with the accept type and capture hint passed as
     * plain strings.
     */
    public void onOpenFileChooser(ValueCallback<Uri> uploadMsg,
                                  String acceptType, String capture);

    /*
     * @see android.webkit.WebChromeClient#getVisitedHistory(ValueCallback)
     */
    public void getVisitedHistory(ValueCallback<String[]> callback);

    /*
     * @see android.webkit.WebChromeClient#onGeolocationPermissionsHidePrompt()
     */
    public void onGeolocationPermissionsHidePrompt();

    /*
     * @see android.webkit.WebChromeClient#onShowCustomView(View x 2)
     */
    public void onShowCustomView(View view,
                                 WebChromeClient.CustomViewCallback callback);

    /**
     * Same as onShowCustomView, plus the orientation the custom view requests.
     */
    public void onShowCustomViewWithOrientation(View view,
                                                int requestedOrientation,
                                                WebChromeClient.CustomViewCallback callback);

    /*
     * @see android.webkit.WebChromeClient#onReceivedTitle(WebView, String)
     */
    public void onReceivedTitle(String title);

    /*
     * @see android.webkit.WebChromeClient#getDefaultVideoPoster()
     */
    public Bitmap getDefaultVideoPoster();

    /*
     * @see android.webkit.WebChromeClient#getVideoLoadingProgressView()
     */
    public View getVideoLoadingProgressView();

    /*
     * @see android.webkit.WebChromeClient#onHideCustomView()
     */
    public void onHideCustomView();

    /**
     * Forwarded from the chrome client's setupAutoFill(Message).
     */
    public void setupAutoFill(android.os.Message msg);

    /*
     * @see android.webkit.WebChromeClient#onJsTimeout()
     */
    public boolean onJsTimeout();
    
    /**
     * Takes no arguments and is implicitly public like every interface method.
     */
    void setInstallableWebApp();

}
