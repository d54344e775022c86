/*
 * Stands in for the SurfaceHolder callback of a WebView full-screen video view. When the patch
 * flags allow, it does the surface setup and teardown itself, reading and writing private members
 * of android.webkit.HTML5VideoView, HTML5VideoFullScreen and HTML5VideoViewProxy through
 * PatchManager reflection helpers. surfaceCreated is gated on the surface-callback flag and
 * surfaceDestroyed on the surface-view flag; when a gate is closed, or the patched path does not
 * finish, the wrapped delegate handles the event. An exception in a patched path clears the
 * matching VideoFullScreenPatch flag and revokes patch 0, and once both flags are off,
 * restoreCallback hands the holder back to the delegate.
 */
package com.drarivik.browser.patchs.v1;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.drarivik.browser.patchs.PatchManager;
import com.drarivik.browser.patchs.VideoFullScreenPatch;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.logging.DebugLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Each event is forwarded to the delegate where one exists. A null delegate means only the
 * reflective path can run, so surfaceCreated and surfaceDestroyed take it unconditionally.
 */
public class SurfaceHolderCallback implements SurfaceHolder.Callback {
    /**
     * Set only by the constructor. When false, surfaceCreated and surfaceDestroyed skip the
     * reflective path whenever a delegate exists.
     */
    protected boolean useFallback = false;
    /**
     * Target instance for the reflective calls. Fields declared on HTML5VideoFullScreen are
     * written on it, so an object of another type ends in the failure path.
     */
    protected Object videoView;
    /**
     * The original callback. It may be null, in which case surfaceChanged does nothing.
     */
    protected SurfaceHolder.Callback delegate;

    public SurfaceHolderCallback(Object videoView, SurfaceHolder.Callback delegate,
            boolean useFallback) {
        this.videoView = videoView;
        this.delegate = delegate;
        this.useFallback = useFallback;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Delegate failures are logged instead of propagating to the holder's callback dispatch.
        if (delegate != null) {
            try {
                delegate.surfaceChanged(holder, format, width, height);
            } catch (Exception e) {
                DebugLog.log("surfaceChanged", e.toString());
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        BrowserLog.info("VideoPatch",
                "[SurfaceHolderCallback::surfaceCreated] threadid="
                        + Thread.currentThread().getId() + " thread name="
                        + Thread.currentThread().getName());
        // Takes the reflective path when there is no delegate, or when fallback is on and the
        // surface-callback flag is still set. For example, a delegate with useFallback false goes
        // straight to the else branch.
        if (delegate == null
                || (useFallback && VideoFullScreenPatch.isSurfaceCallbackEnabled())) {
            // Stays false unless prepareDataAndDisplayMode returns normally. The finally block
            // uses it to decide whether the delegate must handle the event instead.
            boolean orgSurfaceCallbackPerformed = false;
            try {
                MediaPlayer mPlayer;
                try {
                    Class<?> cHTML5VideoViewProxy = Class
                            .forName("android.webkit.HTML5VideoViewProxy");
                    Class<?> cHTML5VideoView = Class
                            .forName("android.webkit.HTML5VideoView");
                    Class<?> cHTML5VideoFullScreen = Class
                            .forName("android.webkit.HTML5VideoFullScreen");

                    // A missing nested controller class is rethrown so it lands in the catch below
                    // and disables this path.
                    Class<?> cFullScreenMediaController = null;
                    try {
                        cFullScreenMediaController = Class
                                .forName("android.webkit.HTML5VideoFullScreen$FullScreenMediaController");
                    } catch (ClassNotFoundException e) {
                        throw e;
                    }

                    Constructor<?> ctorFullScreenMediaController = null;
                    Constructor<?>[] ctorFMC = cFullScreenMediaController
                            .getConstructors();
                    int fmcl = ctorFMC.length;
                    // Keeps the last constructor that getConstructors returns. With no public
                    // constructors the loop leaves null, and the declared (Context, View)
                    // constructor is looked up instead.
                    for (int i = 0; i < fmcl; i++) {
                        ctorFullScreenMediaController = ctorFMC[i];
                    }
                    if (ctorFullScreenMediaController == null) {
                        ctorFullScreenMediaController = cFullScreenMediaController
                                .getDeclaredConstructor(Context.class, View.class);
                    }
                    // Only two- or three-parameter constructors are accepted. Anything else is
                    // thrown into the failure path before any field is written.
                    if (ctorFullScreenMediaController.getParameterTypes() != null) {
                        int ctorFMCParLen = ctorFullScreenMediaController
                                .getParameterTypes().length;
                        if (2 != ctorFMCParLen && 3 != ctorFMCParLen) {
                            throw new Exception(
                                    "not find best constructor funtion");
                        }
                    }

                    // Get the mPlayer member variable of the HTML5VideoView
                    // class.
                    mPlayer = (MediaPlayer) PatchManager
                            .getStaticFieldValue(cHTML5VideoView, "mPlayer");
                    // Get the mProxy member variable of the HTML5VideoView
                    // class.
                    Object vViewProxy = PatchManager.getFieldValue(cHTML5VideoView,
                            "mProxy", videoView);

                    // Set the SurfaceView's SurfaceHolder to play the video
                    // on.
                    PatchManager.getField(cHTML5VideoFullScreen, "mSurfaceHolder")
                            .set(videoView, holder);

                    PatchManager.getField(cHTML5VideoFullScreen, "mFullScreenMode")
                            .set(videoView, 2);

                    // This layout becomes the parent passed to the controller constructor and the
                    // source of its system UI visibility.
                    FrameLayout layout = (FrameLayout) PatchManager.getField(
                            cHTML5VideoFullScreen, "mLayout").get(
                            cHTML5VideoFullScreen);
                    // Set up the full screen mode controller.
                    Method getContext = PatchManager.getMethod(
                            cHTML5VideoViewProxy, "getContext", new Class[0]);
                    // The controller is built with the Context returned by invoking getContext on
                    // the proxy read from mProxy.
                    Object context = getContext.invoke(vViewProxy);

                    Object mediaController = null;
                    // Constructor arity picks the argument list: three parameters ending in
                    // boolean get (context, layout, false), three with another last type fail, and
                    // two get (context, layout). Mismatched parameter types make newInstance throw
                    // into the catch.
                    if (ctorFullScreenMediaController.getParameterTypes() != null
                            && ctorFullScreenMediaController.getParameterTypes().length == 3) {
                        String lastParaType = ctorFullScreenMediaController
                                .getParameterTypes()[2].getName();
                        if (lastParaType.equals("boolean")) {
                            mediaController = ctorFullScreenMediaController
                                    .newInstance(context, layout, false);
                        } else {
                            throw new Exception(
                                    "not find best constructor funtion");
                        }

                    } else {
                        mediaController = ctorFullScreenMediaController
                                .newInstance(context, layout);
                    }
                    ((FrameLayout) mediaController).setSystemUiVisibility(layout
                            .getSystemUiVisibility());

                    // Looked up with MediaController as the parameter type, so the created
                    // controller is passed where a MediaController is expected.
                    Method setMediaController = PatchManager.getMethod(
                            cHTML5VideoFullScreen, "setMediaController",
                            new Class[] { Class.forName("android.widget.MediaController") });
                    setMediaController.invoke(videoView, mediaController);

                    // The player comes from the static mPlayer field. If it is null, this call
                    // throws and the whole setup falls back to the delegate.
                    mPlayer.setScreenOnWhilePlaying(true);
                    Field fSizeChangedListener = cHTML5VideoFullScreen
                            .getDeclaredField("mSizeChangedListener");
                    fSizeChangedListener.setAccessible(true);
                    // Reuses the view's own mSizeChangedListener, so video size changes reach
                    // HTML5VideoFullScreen through the player.
                    mPlayer.setOnVideoSizeChangedListener((MediaPlayer.OnVideoSizeChangedListener) fSizeChangedListener
                            .get(videoView));

                    // Invoked last, so only a normal return marks the patched setup as performed.
                    Method prepareDataAndDisplayMode = PatchManager.getMethod(
                            cHTML5VideoView, "prepareDataAndDisplayMode",
                            new Class[] { cHTML5VideoViewProxy });
                    prepareDataAndDisplayMode.invoke(videoView, vViewProxy);
                    orgSurfaceCallbackPerformed = true;
                } catch (Exception e1) {
                    // Failure clears only the surface-callback flag. The callback goes back to the
                    // delegate only once the surface-view flag is also off.
                    VideoFullScreenPatch.setSurfaceCallbackEnabled(false);
                    try {
                        PatchManager.revokePatchById(0);
                        if (!VideoFullScreenPatch.isSurfaceViewEnabled()
                                && !VideoFullScreenPatch.isSurfaceCallbackEnabled()) {
                            restoreCallback();
                        }
                    } catch (Exception e2) {
                    }
                    // Returning here still runs the outer finally, where the false flag makes the
                    // delegate handle surfaceCreated.
                    return;
                }
                try {
                    // Only on release string 4.1.2 with full screen enabled is the prepared
                    // listener replaced. Errors here are ignored and do not undo the setup.
                    if (android.os.Build.VERSION.RELEASE != null
                            && android.os.Build.VERSION.RELEASE
                                    .equals("4.1.2")
                            && VideoFullScreenPatch.isFullScreenEnabled()) {
                        mPlayer.setOnPreparedListener(new VideoPreparedListener(
                                videoView));
                    }
                } catch (Exception e3) {

                }
            } finally {
                // Fall back to the original callback when the patch did not run
                if (!orgSurfaceCallbackPerformed && delegate != null) {
                    try {
                        delegate.surfaceCreated(holder);
                    } catch (Exception e) {
                    }
                }
            }

        } else {
            // The delegate is non-null in this branch, since a null delegate always takes the
            // branch above; its exceptions are swallowed.
            try {
                delegate.surfaceCreated(holder);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike surfaceCreated, this is gated on the surface-view flag. Both branches end by swapping
     * this wrapper out for the delegate on the holder when there is one, so each registration
     * handles one destroy.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Becomes true once the view has been detached and its controller hidden. The finally
        // block calls the delegate only while it is still false.
        boolean orgSurfaceDestroyedPerformed = false;
        if (delegate == null
                || (useFallback && VideoFullScreenPatch.isSurfaceViewEnabled())) {
            try {
                Class<?> cHTML5VideoViewProxy = Class
                        .forName("android.webkit.HTML5VideoViewProxy");
                Class<?> cHTML5VideoView = Class
                        .forName("android.webkit.HTML5VideoView");
                Class<?> cHTML5VideoFullScreen = null;
                cHTML5VideoFullScreen = Class
                        .forName("android.webkit.HTML5VideoFullScreen");                
                MediaPlayer mPlayer = (MediaPlayer) PatchManager
                        .getStaticFieldValue(cHTML5VideoView, "mPlayer");
                // The playing state is stored into mPlayingWhenDestroyed before the pause call
                // below runs. A failure here is ignored.
                if (mPlayer != null) {
                    try {
                        boolean isPlaying = mPlayer.isPlaying();
                        PatchManager.getField(cHTML5VideoFullScreen,
                                "mPlayingWhenDestroyed").set(videoView, isPlaying);
                    } catch (Exception e) {
                    }
                }
                Object vViewProxy = PatchManager.getFieldValue(cHTML5VideoView,
                        "mProxy", videoView);
                Method pauseAndDispatch = PatchManager.getMethod(
                        cHTML5VideoView, "pauseAndDispatch",
                        new Class[] { cHTML5VideoViewProxy });
                // pauseAndDispatch is declared on HTML5VideoView and takes the proxy read from
                // mProxy.
                pauseAndDispatch.invoke(videoView, vViewProxy);
                // Detaching the display and clearing mSurfaceHolder leave the view without a
                // surface until surfaceCreated stores a new holder.
                if (mPlayer != null)
                    mPlayer.setDisplay(null);
                PatchManager.getField(cHTML5VideoFullScreen, "mSurfaceHolder")
                        .set(videoView, null);
                Object mMediaController = PatchManager.getFieldValue(
                        cHTML5VideoFullScreen, "mMediaController", videoView);
                // if we support controls
                // we should have a media controller
                if (mMediaController != null)
                {
                    ((MediaController) mMediaController).hide();
                }
                // Set before the version-specific step, whose failures are caught locally, so
                // those failures neither call the delegate nor clear the flag.
                orgSurfaceDestroyedPerformed = true;
                // On release 4.1.1 the surface view is also removed from mLayout.
                if (Build.VERSION.RELEASE.equals("4.1.1")) {
                    try {
                        FrameLayout layout = (FrameLayout) PatchManager
                                .getFieldValue(cHTML5VideoFullScreen,
                                        "mLayout", videoView);
                        FrameLayout videoSurfaceView = (FrameLayout) PatchManager
                                .getFieldValue(cHTML5VideoFullScreen,
                                        "mVideoSurfaceView", videoView);
                        layout.removeView(videoSurfaceView);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e1) {
                // Mirrors the failure path of surfaceCreated, but clears the surface-view flag.
                VideoFullScreenPatch.setSurfaceViewEnabled(false);
                try {
                    PatchManager.revokePatchById(0);
                    if (!VideoFullScreenPatch.isSurfaceViewEnabled()
                            && !VideoFullScreenPatch.isSurfaceCallbackEnabled()) {
                        restoreCallback();
                    }
                } catch (Exception e2) {
                }

            } finally {
                // The delegate runs only when the patched teardown did not finish, including after
                // a failure.
                if (!orgSurfaceDestroyedPerformed) {
                    if (delegate != null)
                        delegate.surfaceDestroyed(holder);
                }
            }
            if (delegate != null) {
                holder.removeCallback(this);
                holder.addCallback(delegate);
            }

            // restorePlayingState runs after each destroy, whichever branch handled it.
            restorePlayingState();
        } else {
            // Reached only with a non-null delegate, because a null delegate always takes the
            // first branch.
            delegate.surfaceDestroyed(holder);
            holder.removeCallback(this);
            holder.addCallback(delegate);

            restorePlayingState();
            return;
        }
    }

    /**
     * Finds the current view by reading mHTML5VideoView on HTML5VideoViewProxy$VideoPlayer with
     * the class object as target, rather than using the videoView field. It then swaps this
     * wrapper for the delegate on that view's surface holder. Any failure is ignored.
     */
    public void restoreCallback() {
        try {
            Class<?> cVideoPlayer = Class
                    .forName("android.webkit.HTML5VideoViewProxy$VideoPlayer");
            Object mVideoView = PatchManager.getField(cVideoPlayer,
                    "mHTML5VideoView").get(cVideoPlayer);
            Class<?> cHTML5VideoFullScreen = Class
                    .forName("android.webkit.HTML5VideoFullScreen");
            SurfaceView videoSurfaceView = (SurfaceView) PatchManager.getField(
                    cHTML5VideoFullScreen, "mVideoSurfaceView").get(mVideoView);
            videoSurfaceView.getHolder().removeCallback(this);
            if (delegate != null)
                videoSurfaceView.getHolder().addCallback(delegate);
        } catch (Exception e) {
        }
    }

    /***
     * This method is used to check is video playing state is not matched
     */
    public void restorePlayingState() {
        // Runs only above SDK JELLY_BEAN. It reads the static mCurrentState and mPlayer of
        // HTML5VideoView; when the state equals 1 and the player is not playing, it sets
        // mPlayingWhenDestroyed on videoView to true. Any other state, a playing player or any
        // failure, including a null player, leaves the field as it is.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // CHECK PLAYBACK STATE
               Class<?> cHTML5VideoView = Class.forName("android.webkit.HTML5VideoView");  
               Field mCurrentStateField =  cHTML5VideoView.getDeclaredField("mCurrentState");  
               mCurrentStateField.setAccessible(true);  
               int mCurrentState = mCurrentStateField.getInt(cHTML5VideoView);  
                
                if (1 == mCurrentState) {                
                    
                    Field mPlayerField = cHTML5VideoView.getDeclaredField("mPlayer");  
                    mPlayerField.setAccessible(true);  
                    MediaPlayer mPlayer = (MediaPlayer) mPlayerField.get(cHTML5VideoView);
                    if (mPlayer.isPlaying()) {
                        return;
                    }
                     
                    Class<?> cHTML5VideoFullScreen = Class
                            .forName("android.webkit.HTML5VideoFullScreen");                    
                    Field mPlayingWhenDestroyedField = cHTML5VideoFullScreen.getDeclaredField("mPlayingWhenDestroyed");  
                    mPlayingWhenDestroyedField.setAccessible(true); 
                    mPlayingWhenDestroyedField.set(videoView, true);
                }
            } catch (Exception e) {
            }           
        }
    }

}
