/*
 * Wraps a SurfaceHolder callback for Samsung devices and overrides only surfaceCreated. It logs
 * the current thread and passes the event to the wrapped delegate first. It then reads the static
 * mPlayer field of android.webkit.HTML5VideoView by reflection and, when a player is found,
 * installs a VideoPreparedListener bound to the same video view. Any reflection failure is
 * swallowed, so the delegate's handling is the only effect.
 */
package com.drarivik.browser.patchs.v1;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.drarivik.browser.patchs.PatchManager;
import com.drarivik.browser.utils.BrowserLog;

/**
 * 三星设备的SurfaceHolder回调(在surfaceCreated方法中添加VideoPreparedListener)
 */
public class SamsungSurfaceHolderCallback extends SurfaceHolderCallback {

    public SamsungSurfaceHolderCallback(Object videoView, SurfaceHolder.Callback delegate,
            boolean useFallback) {
        super(videoView, delegate, useFallback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        BrowserLog.info("VideoPatch",
                "[SurfaceHolderCallback::surfaceCreated] threadid="
                        + Thread.currentThread().getId() + " thread name="
                        + Thread.currentThread().getName());
        delegate.surfaceCreated(holder);
        try {

            Class<?> videoViewClass = Class
                    .forName("android.webkit.HTML5VideoView");
            MediaPlayer mPlayer = (MediaPlayer)PatchManager.getStaticFieldValue(videoViewClass, "mPlayer");
            if (null != mPlayer) {
                mPlayer.setOnPreparedListener(new VideoPreparedListener(videoView));
            } 
        } catch (Exception e) {
        }

    }

}
