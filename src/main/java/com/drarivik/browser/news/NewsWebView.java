/*
 * A WebView that pauses every HTML video on its page whenever the view stops being visible. It
 * does this by running a JavaScript snippet through loadUrl.
 */
package com.drarivik.browser.news;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.drarivik.logging.DebugLog;

public class NewsWebView extends WebView {

    private boolean urlLoaded = false;

    public NewsWebView(Context context) {
        super(context);
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    // Pauses every <video> element of the loaded page.
    public void pauseVideos() {
        DebugLog.log("xgstag_pause", "pause webview");
        this.loadUrl("javascript:var vs=document.getElementsByTagName('video');var i=0;for(i=0;i<vs.length;i++){var v=vs[i];if(v!=null){v.pause()}}");
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Any value other than VISIBLE, such as INVISIBLE or GONE, pauses the videos before the
        // superclass handles the change.
        if (visibility != View.VISIBLE) {
            pauseVideos();
        }
        super.onVisibilityChanged(changedView, visibility);
    }


    public void setUrlLoaded(boolean value) {
        urlLoaded = value;
    }
}
