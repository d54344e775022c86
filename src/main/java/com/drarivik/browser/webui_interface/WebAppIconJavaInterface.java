/*
 * Collects a site's icon for the address bar and shortcuts. A script template, shared by all
 * instances and guarded by sLock, gets its ##runt_at## placeholder replaced with 0 or 1, which
 * gives two variants. injectLoadWebAppIcon runs the matching variant in the page only when the
 * icon provider has nothing stored for the page's host. A later setIcon call, direct or through
 * handleJs2Java, loads the image with Glide and shapes it with cutoutBitmap. It stores the result
 * under the shown page's host and records the icon URL in HostRepository.
 */
package com.drarivik.browser.webui_interface;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drarivik.browser.core.glue.IKJs2JavaHandler;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.provider.wabapp_icon.WebAppIconProvider;
import com.drarivik.browser.home.LoadRequest;
import com.drarivik.browser.model.impl.HostRepository;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BitmapUtils;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.UIUtil;
import com.telbenex.cc.R;

import org.chromium.base.ThreadUtils;
import org.json.JSONObject;

/**
 * 地址栏图标
 */
public class WebAppIconJavaInterface implements IKJs2JavaHandler {
    private Context mContext;
    private KWebView mWebView;
    private static String TAG = "WebAppIconJavaInterface";
    public static String INTERFACE_NAME = "FaveIconJavaInterface";
    /**
     * The raw template; the two derived variants below are rebuilt from it whenever it is
     * non-empty.
     */
    private static String sJs = null;
    private static String sJsRunAtAddShortcut = null;
    private static String sJsRunAtPageFinished = null;
    /**
     * Every read and write of the three script fields happens while holding this lock.
     */
    private static Object sLock = new Object();

    public static int RUN_AT_ADD_SHORTCUT = 0;

    public static int RUN_AT_ON_PAGE_FINISHED = 1;

    //--------------
    // 执行JS方式
    // 0: 在添加快捷方式时执行
    // 1: 在页面加载完毕执行
    // JS文件中该值为：
    // ##runt_at##

    private static String RUN_AT_STRING = "##runt_at##";

    /**
     * A null or empty script just clears sJs, so the next getFacIconJs falls back to the bundled
     * script and rebuilds both variants from it.
     */
    public static void setWebAppIconJs(String js) {
        synchronized (sLock) {
            sJs = js;
            if (sJs == null || sJs.isEmpty())
                return;

            initJs(js);
        }
    }

    /**
     * Reads the sJs field rather than its parameter; both callers set sJs to that same value first
     * and hold sLock. A template "run(##runt_at##)" becomes "run(0)" and "run(1)".
     */
    private static void initJs(String js) {
        sJsRunAtAddShortcut = sJs.replace(RUN_AT_STRING,
                String.valueOf(RUN_AT_ADD_SHORTCUT));
        sJsRunAtPageFinished = sJs.replace(RUN_AT_STRING,
                String.valueOf(RUN_AT_ON_PAGE_FINISHED));
    }

    /**
     * Loads the bundled script lazily on first use and returns null if none exists. Any runAt
     * other than 0 gets the page-finished variant, so 5 behaves like 1.
     */
    public static String getFacIconJs(int runAt) {
        synchronized (sLock) {
            if (sJs == null || sJs.isEmpty()) {

                sJs = DataManager.getInstance().getWebAppIconProvider().readBundledIconJs();
                if (sJs == null || sJs.isEmpty()) {
                    return null;
                }

                initJs(sJs);
            }

            return runAt == RUN_AT_ADD_SHORTCUT ? sJsRunAtAddShortcut :
                    runAt == RUN_AT_ON_PAGE_FINISHED ? sJsRunAtPageFinished : sJsRunAtPageFinished;
        }
    }

    public static void injectLoadWebAppIcon(final KWebView webView, final int runAt) {

        final String js = getFacIconJs(runAt);
        // With no script, or a view with no URL yet, nothing is injected.
        if (js == null || js.isEmpty() || webView.getUrl() == null) {
            return;
        }

        Uri uri = Uri.parse(webView.getUrl());

        // The lookup is keyed by the host of the current URL, and the script runs only when no
        // icon is stored yet, so a known site is not scanned again.
        DataManager.getInstance().getWebAppIconProvider().queryIconAsync(uri.getHost(), new WebAppIconProvider.QueryCallback() {
            @Override
            public void onQueryComplete(WebAppIconProvider.IconEntry iconEntry) {
                // 数据库中没有对应的图标
                if (null == iconEntry) {
                    // Posted to the same ThreadManager target 0 that _callback uses, with no delay
                    // for the add-shortcut mode and 1000 ms after page finish.
                    ThreadManager.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                webView.evaluateJavascript(js,true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, runAt == RUN_AT_ADD_SHORTCUT ? 0L : 1000L);
                }
            }
        });


    }

    /**
     * The context is used for Glide and for resources in cutoutBitmap; the view supplies the host
     * under which the icon is stored.
     */
    public WebAppIconJavaInterface(Context ctx, KWebView webView) {
        mContext = ctx;
        mWebView = webView;
    }

    @Override
    public String handleJs2Java(Object meg, String func) {

        // All nine keys must be present and of the right type; otherwise a JSONException is
        // printed and no icon is set.
        if (func.equals("setIcon")) {
            try {
                JSONObject jsonObj = (JSONObject) meg;
                String src = jsonObj.getString("src");
                String sizes = jsonObj.getString("sizes");
                String type = jsonObj.getString("type");
                double density = jsonObj.getDouble("density");
                String name = jsonObj.getString("name");
                String host = jsonObj.getString("host");
                String url = jsonObj.getString("url");
                String title = jsonObj.getString("title");
                String runAt = jsonObj.getString("run_at");
                setIcon(src, sizes, type, density, name, host, url, title, runAt);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Carries the page details from setIcon into the Glide callback; host is filled in later, on
     * the UI thread.
     */
    class IconInfo {
        String host;
        String url;
        String title;
        String runAt;
    }

    ;

    @JavascriptInterface
    public void setIcon(final String src, final String sizes, final String type, final double density, final String name, final String host, final String url, final String title, final String runAt) {

        // only an icon from the web, or one inlined in the page, is loaded
        String scheme = src == null ? null : Uri.parse(src).getScheme();
        // A null src yields a null scheme, which matches none of the three, so the call returns at
        // once.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) && !"data".equalsIgnoreCase(scheme))
            return;

        // 生成icon
        final IconInfo info = new IconInfo();
        info.title = title;
        info.url = url;
        info.runAt = runAt;

        // Bridge calls arrive off the UI thread, so the WebView URL is read and the Glide load is
        // started on the UI thread.
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // the icon is the shown page's, whatever host the page names
                    info.host = Uri.parse(mWebView.getUrl()).getHost();
                    BrowserLog.info(TAG, "setIcon=" + src);
                    // 加载图标
                    final LoadRequest request = new LoadRequest<>(src);
                    request.setLabel(info.host);
                    request.setExtra(info);
                    Glide.with(mContext).asBitmap().load(src).into(new SimpleTarget(){


                        @Override
                        public void onResourceReady(Object o, Transition transition) {
                            onBitmapReady((Bitmap) o, transition);
                        }

                        public void onBitmapReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The shaped bitmap is stored under the shown page's host, and the
                            // icon's source URL is recorded separately on the data thread.
                            Bitmap formatBitmap = cutoutBitmap(info.url, bitmap);
                            DataManager.getInstance().getWebAppIconProvider().insertIconAsync(info.host, formatBitmap, info.title, null);
                            ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
                                @Override
                                public void run() {
                                    HostRepository.INSTANCE.updateIconUrl(info.host, src);
                                }
                            });
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The target is 48 dp in pixels, for example 144 px at density 3.0. An icon at most 32 px wide
     * is scaled to 24 dp, or to 16 dp when at most 16 px wide, and drawn over a solid square of
     * the target size. Wider icons are scaled straight to the target. Both cases get corners
     * rounded by 14. Only the width decides the case.
     */
    private Bitmap cutoutBitmap(String url, Bitmap sourceBitmap) {
        Bitmap formatBitmap;
        int iconSizeDp = 48;
        float diameter = iconSizeDp * mContext.getResources().getDisplayMetrics().density;
        if (sourceBitmap.getWidth() <= 32) {
            int border = 24;
            if (sourceBitmap.getWidth() <= 16) {
                border = 16;
            }
            // A one-pixel bitmap of the color, which scaleBitmap then enlarges into the background
            // square.
            Bitmap solidColor = Bitmap.createBitmap(new int[]{
                            mContext.getResources().getColor(R.color.hk)},
                    1, 1, Bitmap.Config.ARGB_8888);
            solidColor = BitmapUtils.scaleBitmap(solidColor, diameter);
            Bitmap smallImg = BitmapUtils.scaleBitmap(sourceBitmap, UIUtil.dpToPx(mContext, border));
            formatBitmap = BitmapUtils.overlayBitmap(solidColor, smallImg);
            formatBitmap = BitmapUtils.roundCorners(formatBitmap, 14);
        } else {
            formatBitmap = BitmapUtils.scaleBitmap(sourceBitmap, diameter);
            formatBitmap = BitmapUtils.roundCorners(formatBitmap, 14);
        }
        return formatBitmap;
    }

}
