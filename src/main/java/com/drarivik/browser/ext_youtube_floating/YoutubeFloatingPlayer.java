/*
 * Shows a small floating bubble over the browser when a mobile YouTube watch page loads and the
 * mvplayer extension is installed, and on tap hands the video, playlist and playback position to
 * YoutubePlaybackLauncher. handleUrl parses the ids and shows the bubble. A click asks
 * ExtLaunchGate for permission and, if allowed, injects a script that reads the playing video's
 * time and calls back through YoutubeJsBridge.onYTBubbleClicked. The window is added and removed
 * only on the UI thread, with isShowing guarding against double adds or removes. A registered
 * broadcast receiver repositions the bubble on configuration change and hides it on the other
 * events, until destroy unregisters it.
 */
package com.drarivik.browser.ext_youtube_floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drarivik.browser.ext.ExtLaunchGate;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.OnExtLaunchListener;
import com.drarivik.browser.report.MvspReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.utils.ViewUtils;
import com.telbenex.cc.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.chromium.base.ThreadUtils;

import ks.cm.antivirus.privatebrowsing.login.JsEngine;

public class YoutubeFloatingPlayer {
    /**
     * Kept for the system services, the receiver registration and the screen metrics used to place
     * the bubble.
     */
    private Context context;
    private WindowManager windowManager;
    private View floatingView;
    private WebView webView;
    /**
     * Read and written only inside UI-thread runnables, except in updateLayoutOnConfigChange,
     * which runs from the receiver.
     */
    private boolean isShowing = false;
    /**
     * Checked once in the constructor, so installing the extension later has no effect on this
     * instance.
     */
    private boolean mvplayerEnabled = false;
    private boolean ready = true;
    /**
     * Created asynchronously in createFloatingView; updatePosition rewrites its x and y before
     * each show.
     */
    WindowManager.LayoutParams layoutParams;
    private int screenWidth;
    private int screenHeight;


    /**
     * Set by handleUrl and read by injectScript when the bubble is tapped.
     */
    private String videoId;
    private String playlistId;

    /**
     * The receiver is registered here, so each instance must later call destroy to unregister it.
     */
    public YoutubeFloatingPlayer(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        mvplayerEnabled = ExtManager.getInstance().isExtendAppInstalled("cmbrowser.ext.mvplayer");
        createFloatingView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("event_webpage_menu_item_shown");
        filter.addAction("event_webpage_searchbar_click");
        filter.addAction("event_webpage_configrationchanged");
        filter.addAction("event_activity_locked");
        filter.addAction("event_fullscreen_detected");
        this.context.registerReceiver(statusReceiver,filter);
    }

    /**
     * The id is everything after the first "&v=", else after "?v="; for ".../watch?v=abc" that
     * gives "abc".
     */
    public void handleUrl(String url){
        // Requires an API level above KitKat, the extension, and an http or https m.youtube.com
        // watch URL.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && mvplayerEnabled && (String.valueOf(url).contains("http://m.youtube.com/watch?") || String.valueOf(url).contains("https://m.youtube.com/watch?"))) {
            Log.d("YTPlayerChecker", "Yay Catches!!!! url = "+url);


            int intBegin = 0;
            if(url.indexOf("&v=") != -1) {
                intBegin = url.indexOf("&v=");
            } else {
                intBegin = url.indexOf("?v=");
            }
            intBegin = intBegin + 3;
            videoId = url.substring(intBegin,url.length());
            Log.d("YTPlayerChecker", "VID = "+videoId);


            if(url.indexOf("&list=") != -1) {
                intBegin = url.indexOf("&list=");
            } else {
                intBegin = url.indexOf("?list=");
            }
            // With no list parameter indexOf returns -1, so the start becomes 5 and lid is the URL
            // tail that still contains the host, which the check below turns into a null
            // playlistId.
            intBegin = intBegin + 6;
            String lid = url.substring(intBegin,url.length());
            // Takes the leading id when other parameters follow, e.g. lid "PL1&index=2" gives
            // "PL1"; with no match playlistId stays empty.
            Pattern newPattern = Pattern.compile("([A-Za-z0-9_-]+)&[\\w]+=.*", Pattern.CASE_INSENSITIVE);
            Matcher matcher = newPattern.matcher(lid);
            Log.d("YTPlayerChecker", "ListID = "+lid);
            playlistId = "";
            if(matcher.matches()){
                playlistId = matcher.group(1);
            }
            if(lid.contains("m.youtube.com")) {
                Log.d("YTPlayerChecker", "Playlist.");
                playlistId = null;
            } else {
                // Shared static flag read elsewhere; it is set whenever a list parameter was
                // present, even if the pattern left playlistId empty.
                YTConstants.playlistMode = 1;
                Log.d("YTPlayerChecker", playlistId);
            }
            showFloatingView();
        }
    }

    private void createFloatingView() {
        // Builds the params and view on the UI thread; the view is inflated only once, so later
        // calls only replace layoutParams.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A 56dp square overlay window that takes no focus and may extend past screen
                // limits.
                layoutParams = new WindowManager.LayoutParams(
                    ScreenUtils2.dpToPx(56.0F),
                    ScreenUtils2.dpToPx(56.0F),
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                if(floatingView == null){
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    floatingView = inflater.inflate(R.layout.fl,null,false);
                    floatingView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The bubble is hidden and the click reported whether the user allows
                            // or denies the launch, so a denied launch still dismisses it.
                            ExtLaunchGate.launchWithPermission(BrowserActivity.getInstance(), "cmbrowser.ext.mvplayer", new OnExtLaunchListener() {
                                @Override
                                public void allow() {
                                    injectScript();
                                }

                                @Override
                                public void deny() { }
                            });
                            hideFloatingView();
                            MvspReport.report((byte) 2, (byte) 1, (byte) 0, "");
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs as a javascript: URL in the page; if no video is playing, video is null, the try fails
     * and timestamp is sent as an empty string.
     */
    public void injectScript(){
        if(webView != null){
            String jscript = "javascript:";
            jscript += "(function(){";
                jscript += "function getPlayingVideoElement() {\n" +
                    "            var videos = document.getElementsByTagName('video');\n" +
                    "            console.log('videos.length=' + videos.length);\n" +
                    "            if (!videos || !videos.length) {\n" +
                    "                return null;\n" +
                    "            }\n" +
                    "            for (var i = 0; i < videos.length; i++) {\n" +
                    "                if(isVideoPlaying(videos[i])) {\n" +
                    "                     console.log('video[' + i + '] = true');\n" +
                    "                    return videos[i];\n" +
                    "                }\n" +
                    "            }\n" +
                    "            return null;\n" +
                    " }";
                jscript += " function isVideoPlaying(videoElement) {\n" +
                    "        if (!videoElement || videoElement.tagName != 'VIDEO') {\n" +
                    "            return false;\n" +
                    "        }\n" +
                    "        //return (videoElement.currentTime > 0 && !videoElement.paused && !videoElement.ended && (videoElement.readyState > 2));\n" +
                    "        return (!videoElement.paused && !videoElement.ended && (videoElement.readyState > 2));\n" +
                    "    }";
                jscript += "try {\n";
                jscript += "var video = getPlayingVideoElement();\n";
                jscript += "timestamp = video.currentTime;\n";
                jscript += "} catch(err) {\n";
                jscript += "console.log('cant get current time');\n";
                jscript += "timestamp='';\n";
                jscript += "}";
                // escapeJs turns a null id into the text "null", which YoutubeJsBridge converts
                // back to null.
                jscript += "ytCheckJs.onYTBubbleClicked('" + escapeJs(videoId) + "','" + escapeJs(playlistId) + "',timestamp);";
            jscript += "}());\n";

            JsEngine.loadUrlSafely(webView, jscript);
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value){
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    public void destroy(){
        hideFloatingView();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // a second destroy is absorbed here.
            context.unregisterReceiver(statusReceiver);
        }catch (Exception e){

        }
    }
    public void onPause(){
        hideFloatingView();
    }

    public void onStop(){
        hideFloatingView();
    }
    public void onFocusLost(){
        hideFloatingView();
    }

    private void showFloatingView(){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the add when already shown, since adding the same view twice to
                // WindowManager throws.
                if(!isShowing){
                    try {
                        updatePosition();
                        // Position is recomputed first so the bubble follows the current window
                        // size.
                        windowManager.addView(floatingView,layoutParams);
                        MvspReport.report((byte) 1, (byte) 1, (byte) 0, "");
                    }catch (Exception e){

                    }
                    isShowing = true;
                }

            }
        });
    }

    private void hideFloatingView(){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes only when shown, because removing a view that is not attached throws.
                if(isShowing){
                    try{
                        windowManager.removeView(floatingView);
                    }catch (Exception e){

                    }
                    isShowing = false;
                }
            }
        });
    }

    /**
     * Called from the receiver; a hidden bubble is left alone and gets repositioned on its next
     * show.
     */
    private void updateLayoutOnConfigChange(){
        if(isShowing){
            updatePosition();
            try{
                windowManager.updateViewLayout(floatingView,layoutParams);
            }catch(Exception e){

            }
        }
    }
    private void updatePosition(){
        screenWidth = ViewUtils.getWindowWidth(context);
        screenHeight = ViewUtils.getWindowHeight(context);
        // Places the 56dp bubble with a 16dp gap from the right edge of the window.
        layoutParams.x = screenWidth - ScreenUtils2.dpToPx(16.0F) - ScreenUtils2.dpToPx(56.0F);
        // Places the bubble 66dp above the bottom, further raised by the status bar height.
        layoutParams.y = screenHeight - ScreenUtils2.dpToPx(66.0F) - ScreenUtils2.dpToPx(56.0F) - BrowserUtils.getStatusBarHeight(context);
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Configuration changes move the bubble; every other registered action hides it.
            if ("event_webpage_configrationchanged".equals(intent.getAction())) {
                updateLayoutOnConfigChange();
            } else {
                hideFloatingView();
            }
        }
    };


    /**
     * Its onYTBubbleClicked has the name the injected script calls; the literal string "null" from
     * the script is mapped back to a real null.
     */
    public static class YoutubeJsBridge{

        @JavascriptInterface
        public void onYTBubbleClicked(final String videoId, final String playlistId, final String time){
            Log.d("YTPlayerChecker", "onYTBubbleClicked : vid="+videoId+" pid="+playlistId+" time="+time);
            YoutubePlaybackLauncher.launch("null".equals(videoId)? null : videoId,("null".equals(playlistId)? null : playlistId),time);
        }

        @JavascriptInterface
        public void onFullscreenDetected(){
            Log.d("YTPlayerChecker", "onFullscreenDetected");
        }
    }
}
