/*
 * Shows the shared player WebView full screen in landscape by moving it from its current parent
 * into this activity's layout, then putting it back when the user leaves. onCreate does the move,
 * and onBackPressed reverses it and notifies PlayerService. onPause routes through onBackPressed,
 * so leaving by any path restores the view.
 */
package com.drarivik.browser.ext_youtube_floating;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.drarivik.browser.report.MvspReport;
import com.telbenex.cc.R;

/**
 * Fullscreen web player.
 */
public class FullscreenWebPlayer extends Activity {

    static Activity instance;
    WebView webView;
    ViewGroup originalParent;
    static boolean fullscreenActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullscreenActive = true;
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c);
        LinearLayout pagerLayout = (LinearLayout) findViewById(R.id.pl);
        webView = WebPlayer.getWebView();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // move the shared web view from its current parent into this activity
        originalParent = (ViewGroup)webView.getParent();
        // A view can have only one parent, so it must be removed before it is added here.
        originalParent.removeView(webView);
        pagerLayout.addView(webView, lp);
        WebPlayer.setConfig(PlayerConfig.get());

        MvspReport.report((byte) 1,(byte)4,(byte)0, "");
        try {
            // Exceptions from the orientation request are swallowed so the activity still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        if(fullscreenActive){
            ((ViewGroup)webView.getParent()).removeView(webView);
            originalParent.addView(webView);
            PlayerService.onFullscreenClosed();
        }
        // super.onBackPressed finishes the activity, which triggers onPause. Because the flag is
        // already false by then, onPause does not move the view a second time.
        fullscreenActive = false;
        super.onBackPressed();
    }

    @Override
    protected void onPause(){
        if(fullscreenActive){
            instance.onBackPressed();
        }
        fullscreenActive = false;

        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
