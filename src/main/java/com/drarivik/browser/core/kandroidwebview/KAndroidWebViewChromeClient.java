/*
 * Adapts WebView's chrome callbacks to an IKWebViewDataClient. Each override drops the WebView
 * argument and forwards the rest. When no client was supplied, a method does nothing or returns
 * false or null, which leaves WebView's default behaviour in place. JavaScript alert and confirm
 * dialogs are answered on the spot, without reaching the client, when the view's context fails
 * isValidContext. Alerts are also auto-confirmed when the view's root view is a KWebView. Showing
 * a custom view additionally hands the view and its callback to PatchManager.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.drarivik.browser.core.apis.IKWebViewDataClient;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.patchs.PatchManager;

class KAndroidWebViewChromeClient extends WebChromeClient {

	/**
	 * May be null: every method checks it before use, so a chrome client built without a delegate
	 * stays inert.
	 */
	private IKWebViewDataClient mKWebViewClient;

	public KAndroidWebViewChromeClient(IKWebViewDataClient kwebViewClient) {
		mKWebViewClient = kwebViewClient;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (mKWebViewClient != null)
			mKWebViewClient.onProgressChanged(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (mKWebViewClient != null)
			mKWebViewClient.onReceivedTitle(title);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		if (mKWebViewClient != null) {
			mKWebViewClient.onReceivedFavicon(icon);
		}
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url,
			boolean precomposed) {
		if (mKWebViewClient != null) {
			mKWebViewClient.onReceivedTouchIconUrl(url, precomposed);
		}
	}

	public void onShowCustomView(View view,
			WebChromeClient.CustomViewCallback callback) {
		if (mKWebViewClient != null)
			mKWebViewClient.onShowCustomView(view, callback);
		
		// Runs after the client has been told, whether or not a client exists. The view and
		// callback go to PatchManager as an argument array under patch index 0.
		PatchManager.getInstance(null).applyPatch(0, new Object[] { view, callback });
	}

	public void onShowCustomView(View view, int requestedOrientation,
			WebChromeClient.CustomViewCallback callback) {
		if (mKWebViewClient != null)
			mKWebViewClient.onShowCustomViewWithOrientation(view,
					requestedOrientation, callback);
	}

	public void onHideCustomView() {
		if (mKWebViewClient != null)
			mKWebViewClient.onHideCustomView();
	}

	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		// With no client, false reports to WebView that no window was created, so resultMsg is
		// never sent.
		return mKWebViewClient != null ? mKWebViewClient.onCreateNewWindow(
				view, isDialog, isUserGesture, resultMsg) : false;
	}

	public void onRequestFocus(WebView view) {
		if (mKWebViewClient != null)
			mKWebViewClient.onRequestFocus();
	}

	public void onCloseWindow(WebView window) {
		if (mKWebViewClient != null)
			mKWebViewClient.onCloseWindow();
	}

	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
	    
	    // A dialog whose context is dead or not an Activity is confirmed at once and reported as
	    // handled with true. WebView then shows nothing, and the page's script continues as if OK
	    // had been pressed.
	    if( view != null && !isValidContext(view.getContext())){
	        result.confirm();
	        return true;
	    }
	    
		// Alerts from a view whose root is a KWebView are likewise auto-confirmed. Only the
		// remaining cases reach the client, and a false from there lets WebView show its own
		// dialog.
		if (view.getRootView() instanceof  KWebView) {
			result.confirm();
			return true;
		}else{
			return  mKWebViewClient != null ? mKWebViewClient.onJsAlert(url,
                        message, result) : false;
		}
	}

	/**
	 * Returns true only for an Activity that is not finishing. A null context gives false, and so
	 * does any non-Activity Context such as an application context, because valid starts false and
	 * only the Activity branch changes it. If the finishing check throws, the context is treated
	 * as valid.
	 */
	private boolean isValidContext(Context c) {
        if (c == null) {
            return false;
        }
        boolean valid = false;
        try{
            if ((c instanceof Activity)) {
                valid = !(((Activity) c).isFinishing());
            }
        }catch(Exception e){
            valid = true;
        }		
        return valid;
    }

    public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		// Mirrors the alert guard, but the dialog is cancelled, so a confirm() from a dead context
		// yields false to the script.
		if (view != null && !isValidContext(view.getContext())) {
	            result.cancel();
	            return true;
	    }
		return mKWebViewClient != null ? mKWebViewClient.onJsConfirm(url,
				message, result) : false;
	}

	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		// Prompts have no context guard and go straight to the client.
		return mKWebViewClient != null ? mKWebViewClient.onJsPrompt(url,
				message, defaultValue, result) : false;
	}

	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		return mKWebViewClient != null ? mKWebViewClient.onJsBeforeUnload(url,
				message, result) : false;
	}

	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		if (mKWebViewClient != null)
			mKWebViewClient.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	public void onGeolocationPermissionsHidePrompt() {
		if (mKWebViewClient != null)
			mKWebViewClient.onGeolocationPermissionsHidePrompt();
	}

	public boolean onJsTimeout() {
		return mKWebViewClient != null ? mKWebViewClient.onJsTimeout()
				: false;
	}

	@Deprecated
	public void onConsoleMessage(String message, int lineNumber,
			String sourceID) {
		// The legacy three-argument form is not forwarded; only the ConsoleMessage form below
		// reaches the client.
		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	public boolean onConsoleMessage(ConsoleMessage cm) {
		return mKWebViewClient != null ? mKWebViewClient.onConsoleMessage(cm)
				: false;
	}

	public Bitmap getDefaultVideoPoster() {
		// A null here, as when there is no client, makes WebView use its own poster; the same
		// holds for the progress view below.
		return mKWebViewClient != null ? mKWebViewClient
				.getDefaultVideoPoster() : null;
	}

	public View getVideoLoadingProgressView() {
		return mKWebViewClient != null ? mKWebViewClient
				.getVideoLoadingProgressView() : null;
	}

	public void getVisitedHistory(ValueCallback<String[]> callback) {
		if (mKWebViewClient != null)
			mKWebViewClient.getVisitedHistory(callback);
	}

	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long quota, long estimatedDatabaseSize, long totalQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		super.onExceededDatabaseQuota(url, databaseIdentifier, quota,
				estimatedDatabaseSize, totalQuota, quotaUpdater);
	}

	public void onReachedMaxAppCacheSize(long estimatedDatabaseSize,
			long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
		super.onReachedMaxAppCacheSize(estimatedDatabaseSize, totalQuota,
				quotaUpdater);
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType, String capture) {
		if (mKWebViewClient != null) {
			mKWebViewClient.onOpenFileChooser(uploadFile, acceptType, capture);
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType) {
		// Older two-argument signature: capture becomes null before the call reaches the client.
		openFileChooser(uploadFile, acceptType, null);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// Returning true obliges the file-path callback to be answered later, and that duty passes
		// to the client's onShowFileChooser. With no client, false selects WebView's default
		// handling.
		if (mKWebViewClient == null)
			return false;
		mKWebViewClient.onShowFileChooser(filePathCallback, fileChooserParams);
		return true;
	}
	
	public void setInstallableWebApp() {
		if(mKWebViewClient != null){
			mKWebViewClient.setInstallableWebApp();
		}
	}
	
	public void setupAutoFill(Message msg){
		if(mKWebViewClient != null){
			mKWebViewClient.setupAutoFill(msg);
		}
	}
}
