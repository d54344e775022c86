/*
 * Bridge that page JavaScript calls, either through @JavascriptInterface methods or by name
 * through handleJs2Java, which replies with small hand-built JSON strings. captureReady moves to
 * the UI thread to finish a load for its tab. It re-enables image loading, turns translation on,
 * and injects helper scripts through PrefetchInjectionHelper depending on settings and device
 * checks. The tab is held by reference and can be swapped with setKTab, and most methods read it
 * without a null check.
 */
package com.drarivik.browser;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.drarivik.browser.core.apis.IKWebSettings;
import com.drarivik.browser.core.glue.IKJs2JavaHandler;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.DeviceUtils;
import com.telbenex.cc.R;

import java.util.List;
import java.util.Locale;

import org.chromium.base.ThreadUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeHandler implements IKJs2JavaHandler {
    /**
     * Set from outside. isPrefetch also requires this flag before allowing prefetch.
     */
    private boolean prefetchEnabled = false;
    /**
     * Static, so once set by isFlashAvailable it stays set for every handler in the process.
     */
    private static boolean flashWarned = false;

    public boolean isPrefetchAccessibility() {
        return prefetchEnabled;
    }

    public void setPrefetchAccessibility(boolean accessibility) {
        this.prefetchEnabled = accessibility;
    }

    private KTab tab;

    protected JsBridgeHandler(KTab t) {
        tab = t;
    }

    public void setKTab(KTab tab) {
        this.tab = tab;
    }

    /**
     * JS调用参数： 无
     * 
     * 预期调用返回： 无
     */
    @JavascriptInterface
    public void captureReady() {
        // Posted to the UI thread because JavaScript interface calls arrive on a background
        // thread, and the tab and its web view are touched here. Restored tabs are skipped.
        ThreadUtils.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!tab.isRestored()) {                    
                    tab.updateProgress(false, 100);
                    KWebView mActiveTabWebView = tab.getActiveWebView();
                    if (null != mActiveTabWebView) {
                        if (null != mActiveTabWebView.getSettings()) {
                            IKWebSettings settings = 
                                    mActiveTabWebView.getSettings();
                            if(settings.getLoadsImagesAutomatically()){
                                // Lifts the network image block only when the settings already say
                                // images load automatically.
                                settings.setBlockNetworkImage(false); 
                            }
                            // Translation is set up only once per tab: the first call marks it
                            // available and starts or stops translating.
                            if (!tab.isTranslateAvailable()) {
                                tab.setTranslateAvailable(true);
                                if (tab.canTranslate()) {
                                    tab.startTranslate("");
                                } else {
                                    tab.stopTranslate();
                                }
                            }
                        }
                    }
                    
                    // Script 2 needs KitKat or above, password saving turned on and a non-private
                    // tab. Scripts 3 and 1 depend on isFlashAvailable and isPrefetch.
                    if(DeviceUtils.isKitKatOrAbove() && 
                            SettingsModel.getInstance().isRememberPasswords()
                            && !tab.isPrivateBrowsing()){
                        PrefetchInjectionHelper.getInstance().injectScript(tab, 2);                        
                    }
                    
                    if (isFlashAvailable()) {
                        PrefetchInjectionHelper.getInstance().injectScript(tab, 3);
                    }
                    
                    if(isPrefetch()){
                        PrefetchInjectionHelper.getInstance().injectScript(tab, 1);
                    }
                }
            }
        });
    }

    /**
     * getLocale 手机语言配置
     * 
     * JS调用参数： 无
     * 
     * 预期调用返回： { "locale": "$LOCALE" }
     */
    @JavascriptInterface
    public String getLocale() {
        // Turns the default locale into hyphen form, for example en_US becomes en-US.
        return Locale.getDefault().toString().replace('_', '-');
    }

    /**
     * prefetch 检查页面是否可以预取
     * 
     * JS调用参数： 无
     * 
     * 预期调用返回：
     * 
     * { "prefetch": true }
     * 
     * 或者
     * 
     * { "prefetch": false }
     */
    @JavascriptInterface
    public boolean isPrefetch() {
        // Prefetch is allowed only when enabled and ready, and not for a home page or a paused
        // tab.
        return prefetchEnabled && PrefetchInjectionHelper.getInstance().isPrefetchReady() 
                && !tab.isHomeOrLastHome()
                && !tab.isPaused();
    }

    /**
     * prefetchCount 检查当前版本页面预取的数量
     * 
     * JS调用参数： 无
     * 
     * 预期调用返回： { "count": 10 }
     */
    @JavascriptInterface
    public int getMaxPrefetchCount() {
        return 10;
    }

    /**
     * The locale is inserted between quotes without any escaping.
     */
    private String buildLocaleJson() {
        StringBuilder json = new StringBuilder("{");

        json.append("\"locale\": ");
        json.append("\"");
        json.append(getLocale());
        json.append("\"");
        json.append("}");
        return json.toString();
    }

    private String buildPrefetchJson() {
        StringBuilder json = new StringBuilder("{");

        if (isPrefetch()) {
            json.append("\"prefetch\": true");
        } else {
            json.append("\"prefetch\": false");
        }
        json.append("}");
        return json.toString();
    }

    private String buildPrefetchCountJson() {
        StringBuilder json = new StringBuilder("{");

        json.append("\"count\": ");
        json.append(getMaxPrefetchCount());
        json.append("}");
        return json.toString();
    }

    private String buildTranslateCodeJson() {
        StringBuilder json = new StringBuilder("{");

        json.append("\"translateTargetLanguageCode\": ");
        json.append("\"");
        json.append(getTranslateTargetLanguageCode());
        json.append("\"");
        json.append("}");
        return json.toString();
    }

    private String buildTranslateTipJson() {
        StringBuilder json = new StringBuilder("{");

        json.append("\"translateLoadingTip\": ");
        json.append("\"");
        json.append(getTranslateLoadingTip());
        json.append("\"");
        json.append("}");
        return json.toString();
    }

    /**
     * Returns null for every name that builds no JSON, including unknown names. "captureReady" is
     * checked apart from the else-if chain, and then returns null. For the names that take
     * arguments, param must be a JSONObject. A missing key is logged and the call returns null.
     */
    @Override
    public String handleJs2Java(Object param, String functionName) {
        String json = null;

        if (!TextUtils.isEmpty(functionName)) {
            if (functionName.equals("captureReady")) {
                captureReady();
            }
            if (functionName.equals("getLocale")) {
                json = buildLocaleJson();

            } else if (functionName.equals("prefetch")) {
                json = buildPrefetchJson();

            } else if (functionName.equals("prefetchCount")) {
                json = buildPrefetchCountJson();
                // 翻译
            } else if (functionName.equals("translateTargetLanguageCode")) {
                json = buildTranslateCodeJson();
            } else if (functionName.equals("translateLoadingTip")) {
                json = buildTranslateTipJson();
            } else if (functionName.equals("setTranslateTargetLanguageCode")) {
                JSONObject args = (JSONObject) param;
                try {
                    String code = args
                            .getString("translateTargetLanguageCode");
                    setTranslateTargetLanguageCode(code);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("KInjectionJavaScriptObject",
                            "js--setTranslateTargetLanguageCode-function format error!");
                }

            } else if (functionName.equals("print")) {
                JSONObject args = (JSONObject) param;
                try {
                    String message = args.getString("log");
                    print(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("KInjectionJavaScriptObject",
                            "js--print-function format error!");
                }
            } else if ("flvPlay".equals(functionName)) {
                JSONObject args = (JSONObject) param;
                try {
                    String url = args.getString("src");
                    String type = args.getString("type");
                    json = flvPlay(url, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("flashPromptShow".equals(functionName)) {
                flashPromptShow();
            } else if ("flashAnchorClick"
                    .equals(functionName)) {
                flashAnchorClick();
            }
        }

        return json;
    }

    /**
     * With autofill turned off this is always false. Otherwise it is true on KitKat or above.
     * Below KitKat it is false once flashWarned is set. Then it is true when the named package
     * cannot be found, and false after setting flashWarned when it is found.
     */
    private boolean isFlashAvailable() {

        boolean result = false;

        if (!PrefetchInjectionHelper.getInstance().isAutofillEnabled()) {
            return false;
        }

        do {

            if (DeviceUtils.isKitKatOrAbove()) {
                result = true;
                break;
            }

            if (flashWarned) {
                result = false;
                break;
            }

            PackageManager pm = BrowserActivity.getInstance().getPackageManager();
            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo("com.adobe.flashplayer",
                        PackageManager.GET_SHARED_LIBRARY_FILES);
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Exception e) {
            }

            if (info == null) {
                result = true;
                break;
            }

            flashWarned = true;

            result = false;

        } while (false);

        return result;
    }

    /**
     * Defaults the MIME type to video/x-flv, and returns null without doing anything for schemes
     * other than http or https. When no activity can handle the intent, it shows a long toast
     * instead of starting one. The result is always null.
     */
    @JavascriptInterface
    public String flvPlay(String url, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (TextUtils.isEmpty(type)) {
            type = "video/x-flv";
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme)
                && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }
        intent.setDataAndType(uri, type);
        PackageManager pm = BrowserActivity.getInstance().getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        if (list == null || list.size() == 0) {
            Toast.makeText(BrowserActivity.getInstance(),
                    R.string.k4, Toast.LENGTH_LONG).show();
        } else {
            BrowserActivity.getInstance().startActivity(intent);
        }
        return null;
    }

    /**
     * Stub that JavaScript can call and that always returns null, the same as flashPromptShow
     * below.
     */
    @JavascriptInterface
    public String flashAnchorClick() {
        return null;
    }

    @JavascriptInterface
    public String flashPromptShow() {
        return null;
    }

    @JavascriptInterface
    public void print(String message) {
        Log.w("jslog", message);
    }

    /**
     * translateTargetLanguageCode 获取翻译插件当前有目标语言
     * 
     * JS调用参数： 无
     * 
     * 预期调用返回：
     * 
     * { "translateTargetLanguageCode": "$LANGAGECODE" }
     */
    @JavascriptInterface
    public String getTranslateTargetLanguageCode() {
        return tab.getTranslateLanguage();
    }

    /**
     * setTranslateTargetLanguageCode 设置翻译插件当前有目标语言
     * 
     * JS调用参数： { "translateTargetLanguageCode": "$LANGAGECODE" }
     * 
     * 预期调用返回： 无
     */
    @JavascriptInterface
    public void setTranslateTargetLanguageCode(String code) {
        tab.setTranslateLanguage(code);
    }

    /**
     * translateLoadingTip 翻译插件正在翻译中提示文本
     * 
     * JS调用参数： 无
     * 
     * 预期调用返回： { "translateLoadingTip": "$LOADING_TIP_TEXT" }
     */
    @JavascriptInterface
    public String getTranslateLoadingTip() {
        // Needs the tab's active web view, since its context supplies the string resource.
        String loadingTip = tab.getActiveWebView().getContext()
                .getString(R.string.wy);
        return loadingTip;
    }

}
