package com.cmcm.onews.fragment;

import android.content.Context;
import android.os.Handler;

import com.cmcm.onews.ui.DetailWebview;

import org.json.JSONObject;

/**
 * Drives the article template (assets/onews__template.html) in the shared detail web view: each
 * call becomes a call of the template's function of the same name, run on the handler's thread.
 * After release nothing more reaches the page.
 */
public class DetailContentController {
    private final DetailWebview webView;
    private final Handler handler;
    private volatile boolean released = false;

    public DetailContentController(Context context, DetailWebview webView, Handler handler) {
        this.webView = webView;
        this.handler = handler;
    }

    public void setContentId(String contentId) {
        call("setContentId", contentId);
    }

    /** Scrolls the page to its top and drops the loading state of an earlier article. */
    public void prepare() {
        call("prepare");
    }

    /** Clears the article shown. */
    public void clear() {
        call("cleanContent");
    }

    public void setLoading(boolean loading) {
        call("setLoading", loading);
    }

    public void setShowImage(boolean showImage) {
        call("setShowImage", showImage);
    }

    public void setServiceEnabled(boolean enabled) {
        call("setServiceEnabled", enabled);
    }

    /** The page pulls the article through the "news" interface (getArticle) and shows it. */
    public void showArticle() {
        call("showArticle");
    }

    public void bindContent(String contentId) {
        call("bindContent", contentId);
    }

    public void finishLoad() {
        call("finishLoad");
    }

    /** An image the page asked for (setImgbyVolley): node is its element id, content its URL. */
    public void replaceContent(String node, String content) {
        call("replaceContent", node, content);
    }

    public void insertContent(String node, String content) {
        call("insertContent", node, content);
    }

    public void setFontSize(int fontSize) {
        call("setFontSize", fontSize);
    }

    /** The reader chose another font size; data is the size. */
    public void onWebLoad(String data) {
        call("setFontSize", data);
    }

    public void onWebViewUpdate(String data) {
        call("update", data);
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** The JavaScript that calls the template function with the arguments, quoted as JSON. */
    static String script(String function, Object... args) {
        StringBuilder js = new StringBuilder("javascript:").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            Object arg = args[i];
            js.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        return js.append(')').toString();
    }

    private void call(String function, Object... args) {
        if (released || webView == null) {
            return;
        }
        final String js = script(function, args);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    webView.loadUrl(js);
                }
            }
        });
    }
}
