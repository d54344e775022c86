/*
 * Decides whether a JavaScript bridge may be used on this Android version and installs a LoginJs
 * object on the WebView under that class's simple name. After each finished page load, it asks the
 * bridge to schedule a login-form scan. installJsInterface must run first, since jsInterface stays
 * null until then and onPageFinished then does nothing.
 */
package ks.cm.antivirus.privatebrowsing.login;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.drarivik.browser.MainController;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.logging.DebugLog;

public class JsEngine {

	
	/**
	 * True only above JELLY_BEAN_MR2 (API 18); isLegacyApi holds the exact opposite.
	 */
	private static final boolean supportsJsInterface = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
	
	public static final boolean isLegacyApi = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2;
	
	LoginJs jsInterface;
	
	MainController mainController;
	
	WebView webView;
	
	public static boolean isJsInterfaceSupported() {
	    if (!supportsJsInterface && DebugLog.debugEnabled) {
	        DebugLog.log("JsEngine",
                    "JSInterface have security issue if API level < 18. Current API level=" + Build.VERSION.SDK_INT);
	    }
	    return supportsJsInterface;
	}
	
	public JsEngine(MainController mainController, WebView webView) {
		this.mainController = mainController;
		this.webView = webView;
	}
	
	public void installJsInterface() {
		if (isJsInterfaceSupported()) {
			final String objectName = LoginJs.class.getSimpleName();
			jsInterface = new LoginJs(webView, objectName);
			webView.addJavascriptInterface(jsInterface, objectName);
		}
	}
	
	
	/**
	 * A NullPointerException from loadUrl is caught and only logged, so callers get no error back.
	 */
	public static void loadUrlSafely(WebView webView, String url) {
	    try {
	      webView.loadUrl(url);
	    } catch (NullPointerException ne) {
	      BrowserLog.debug("JsEngine", "loadUrlWrapper, exception= ", ne);
	    }
	  }

	  /**
	   * Pages from any other WebView and empty URLs are ignored, so only this engine's own view
	   * triggers a scan.
	   */
	  public void onPageFinished(WebView webView, String current) {
	    if (isJsInterfaceSupported() && this.webView == webView
	        && !TextUtils.isEmpty(current) && jsInterface != null) {
	      jsInterface.scheduleFormCheck();
	    }
	  }
	
}
