/*
 * Finishes full-screen video preparation by reflection once the MediaPlayer reports it is
 * prepared. It runs the video view's onPrepared, makes the view the surface's touch listener,
 * copies pause and seek abilities from the player metadata into HTML5VideoFullScreen fields, and
 * may start playback. It then shows the controller, hides the progress view and sizes the surface
 * to the video. On failure it disables full screen and revokes patch 0. In every case, the finally
 * block calls HTML5VideoFullScreen.onPrepared and makes the video view the player's prepared
 * listener again, so this listener serves one prepare.
 */
package com.drarivik.browser.patchs.v1;

import android.media.MediaPlayer;
import android.media.Metadata;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import com.drarivik.browser.patchs.PatchManager;
import com.drarivik.browser.patchs.VideoFullScreenPatch;
import com.drarivik.browser.utils.BrowserLog;

import java.lang.reflect.Method;

/**
 * 通过反射完成HTML5VideoFullScreen在视频准备完成后的处理
 */
public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    /**
     * Target for every reflective call. It is also cast to View.OnTouchListener and
     * MediaPlayer.OnPreparedListener, and a failed cast ends that step in its catch.
     */
    private Object videoView;

    public VideoPreparedListener(Object videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            Class<?> videoViewClass = Class
                    .forName("android.webkit.HTML5VideoView");

            Class<?> cHTML5VideoFullScreen = Class
                    .forName("android.webkit.HTML5VideoFullScreen");

            Method onPrepared = PatchManager.getMethod(videoViewClass,
                    "onPrepared", new Class[] { MediaPlayer.class });
            onPrepared.invoke(videoView, mp);

            SurfaceView videoSurfaceView = (SurfaceView) PatchManager
                    .getField(cHTML5VideoFullScreen, "mVideoSurfaceView").get(
                            videoView);
            videoSurfaceView.setOnTouchListener((View.OnTouchListener) videoView);
            Metadata data = mp.getMetadata(false, false);
            boolean mCanPause = true;
            boolean mCanSeekBack = true;
            boolean mCanSeekForward = true;
            // A missing metadata key counts as allowed. For example, metadata with PAUSE_AVAILABLE
            // false and no seek keys gives mCanPause false and both seek flags true. Null metadata
            // leaves all three true.
            if (data != null) {

                mCanPause = !data.has(Metadata.PAUSE_AVAILABLE)
                        || data.getBoolean(Metadata.PAUSE_AVAILABLE);
                mCanSeekBack = !data.has(Metadata.SEEK_BACKWARD_AVAILABLE)
                        || data.getBoolean(Metadata.SEEK_BACKWARD_AVAILABLE);
                mCanSeekForward = !data.has(Metadata.SEEK_FORWARD_AVAILABLE)
                        || data.getBoolean(Metadata.SEEK_FORWARD_AVAILABLE);
            } else {
                mCanPause = mCanSeekBack = mCanSeekForward = true;
            }

            PatchManager.getField(cHTML5VideoFullScreen, "mCanPause").set(
                    videoView, mCanPause);
            PatchManager.getField(cHTML5VideoFullScreen, "mCanSeekBack").set(
                    videoView, mCanSeekBack);
            PatchManager.getField(cHTML5VideoFullScreen, "mCanSeekForward").set(
                    videoView, mCanSeekForward);

            Method getStartWhenPrepared = PatchManager.getMethod(
                    videoViewClass, "getStartWhenPrepared", new Class[0]);
            Boolean mStartWhenPrepared = (Boolean) getStartWhenPrepared
                    .invoke(videoView);
            
            // The null check keeps a null return from unboxing into an exception.
            if (mStartWhenPrepared != null && mStartWhenPrepared) {
                mp.start();           
            }
            View mediaController = (View) PatchManager.getField(
                    cHTML5VideoFullScreen, "mMediaController").get(videoView);            
            
            BrowserLog.info("VideoPatch", mediaController == null ? "null"
                    : mediaController.getClass().getName());
            if (mediaController != null) {
                mediaController.setEnabled(true);                
                
                // Matches the controller by class-name suffix so the nested
                // FullScreenMediaController's show is called reflectively. Other MediaController
                // types get show directly, and any other View is only enabled.
                if (mediaController.getClass().getName()
                        .endsWith("$FullScreenMediaController")) {
                    Class<?> cFullScreenMediaController = Class
                            .forName("android.webkit.HTML5VideoFullScreen$FullScreenMediaController");
                    if (null != cFullScreenMediaController) {
                        Method show = PatchManager.getMethod(
                                cFullScreenMediaController, "show", new Class[0]);
                        show.invoke(mediaController);

                    }
                } else if (mediaController instanceof MediaController) {
                    ((MediaController) mediaController).show();                    
                }
                
            }

            View mProgressView = (View) PatchManager.getField(
                    cHTML5VideoFullScreen, "mProgressView").get(videoView);

            if (mProgressView != null) {
                mProgressView.setVisibility(View.GONE);
            }

            final int mVideoWidth = mp.getVideoWidth();
            final int mVideoHeight = mp.getVideoHeight();

            PatchManager.getField(cHTML5VideoFullScreen, "mVideoWidth").set(
                    videoView, mVideoWidth);
            PatchManager.getField(cHTML5VideoFullScreen, "mVideoHeight").set(
                    videoView, mVideoHeight);

            // The holder is fixed to the video's pixel size stored just above; for example, a 1280
            // by 720 video gives a 1280 by 720 surface buffer.
            videoSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
            BrowserLog.info("VideoPatch",
                    "[MediaPreparedListener:onPrepared]threadid="
                            + Thread.currentThread().getId() + " thread name="
                            + Thread.currentThread().getName());
        } catch (Exception e) {
            try {
                // Failure disables full screen and revokes patch 0. The finally block below still
                // runs.
                VideoFullScreenPatch.setFullScreenEnabled(false);
                PatchManager.revokePatchById(0);
            } catch (Exception e1) {

            }

        } finally {
            // Runs after both success and failure. The final setOnPreparedListener hands later
            // prepare events back to the video view.
            try {
                Class<?> cHTML5VideoFullScreen = Class                        
                        .forName("android.webkit.HTML5VideoFullScreen");
                Method onPrepared = cHTML5VideoFullScreen
                        .getDeclaredMethod("onPrepared", MediaPlayer.class);
                onPrepared.invoke(videoView, mp);
                mp.setOnPreparedListener((MediaPlayer.OnPreparedListener) videoView);
            } catch (Exception e) {
            }
        }
    }

}
