/*
 * Overlays a video view with a touch layer: a vertical drag that starts in the right third changes
 * the music-stream volume, and one that starts in the left third changes window brightness, while
 * a button toggles full screen. Touches pass through a GestureDetector whose callbacks share
 * per-gesture state (a copied down event, the direction, the start values), and onTouchEvent
 * clears that state on up or cancel. A weakly referenced Handler runs two timed jobs: it hides the
 * control panel three seconds after it is shown, and it refreshes a 0..1000 progress bar once per
 * media second in full screen. setVideoView must be called before any tap or full-screen toggle,
 * because those forward touches to the wrapped view.
 */
package com.drarivik.browser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.ProgressBar;

import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.utils.BrightnessUtils;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.view.impl.CircleProgressBar;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class VideoControllerPanel extends FrameLayout
    implements GestureDetector.OnGestureListener, View.OnClickListener {

    /**
     * Milliseconds the hint overlay stays up before the handler removes it; a large enough drag
     * removes it sooner.
     */
    private static final long HINT_TIME = 10000;

    /**
     * Stays UNDEFINED until the first scroll event of a gesture decides it, and is reset after
     * every gesture.
     */
    private static enum ScrollDirection { UNDEFINED, LEFT, RIGHT }

    /**
     * Holds the panel only through a WeakReference, so delayed messages do not keep the panel
     * reachable, and any message that arrives after the panel is collected is dropped.
     */
    private static class PanelHandler extends Handler {

        private static final int WHAT_INVISIBLE = 1;
        private static final int WHAT_UPDATE_PROGRESS = 2;

        private final WeakReference<VideoControllerPanel> mPanelRef;

        public PanelHandler(
                WeakReference<VideoControllerPanel> panelRef) {
            mPanelRef = panelRef;
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoControllerPanel panel = mPanelRef.get();
            if (panel == null) {
                return;
            }
            switch (msg.what) {
            case WHAT_INVISIBLE: {
                // Clearing the flag tells cancelAutoHide that no hide message is pending any more.
                panel.controlsScheduled = false;
                panel.setPanelVisible(false);
            } break;
            case WHAT_UPDATE_PROGRESS: {
                int pos = panel.updateProgress();
                // Reschedules itself to the next whole media second: at 12340 ms the delay is 1000
                // - 340 = 660 ms, and with no player updateProgress returns 0, so the tick comes
                // every 1000 ms.
                msg = obtainMessage(WHAT_UPDATE_PROGRESS);
                sendMessageDelayed(msg, 1000 - (pos % 1000));
            } break;
            }
        }
    }

    /**
     * Built in a field initialiser, so it binds to the Looper of the thread that constructs the
     * view.
     */
    private Handler handler = new PanelHandler(
            new WeakReference<VideoControllerPanel>(this));

    private View videoView;
    private Activity activity;

    private View controlPanel;
    private ImageView toggleButton;
    private Drawable expandIcon;
    private Drawable shrinkIcon;

    private MotionEvent downEvent;
    private GestureDetector gestureDetector;
    private boolean scrollLocked;
    private boolean firstScroll = true;
    private ScrollDirection scrollDirection = ScrollDirection.UNDEFINED;

    private AudioManager audioManager;
    /**
     * Highest STREAM_MUSIC index, kept as a float so drag fractions scale it directly.
     */
    private float maxVolume;
    /**
     * Volume at drag start, or -1 when no volume drag is active; volumeCurrent holds the last
     * applied value and is used to skip repeated setStreamVolume calls.
     */
    private float volumeStart = -1;
    private float volumeCurrent = -1;
    private CircleProgressBar volumeProgress;
    private CircleProgressBar brightnessProgress;

    private Window window;
    /**
     * Brightness at drag start, clamped to 0.01..1, or -1 between gestures.
     */
    private float brightnessStart = -1;
    private float brightnessCurrent = -1;

    private boolean fullScreen;
    private MediaPlayerControl mediaPlayerControl;
    private ProgressBar progressBar;
    private boolean panelVisible;
    /**
     * True while a WHAT_INVISIBLE message is pending.
     */
    private boolean controlsScheduled;
    /**
     * True only in full screen with a positive duration; it decides whether showing or hiding the
     * panel starts or stops the progress ticks.
     */
    private boolean progressShown;
    private View hintView;
    private Runnable hideHintTask;
    private WindowManager windowManager;

    public VideoControllerPanel(Context context) {
        this(context, null);
    }

    public VideoControllerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A screenBrightness of -1 makes the window follow the system setting again; every pending
     * message and posted runnable is also dropped, including the progress tick, the auto-hide and
     * the hint timer.
     */
    public void resetBrightness() {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = -1;
        window.setAttributes(lp);
        handler.removeCallbacksAndMessages(null);
    }

    private void init() {
        Context context = getContext();
        // Precondition: the view must be created with an Activity context, otherwise this cast
        // throws ClassCastException.
        activity = (Activity) context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        gestureDetector = new GestureDetector(context, this);
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        window = activity.getWindow();
        initViews();
    }

    private void initViews() {
        final Context context = getContext();
        final Resources res = context.getResources();
        final LayoutInflater inflator = LayoutInflater.from(context);
        inflator.inflate(R.layout.h5, this);
        controlPanel = findViewById(R.id.gy);
        // Starts hidden; only setPanelVisible shows it.
        controlPanel.setVisibility(View.GONE);
        toggleButton = (ImageView) findViewById(R.id.qo);
        shrinkIcon = res.getDrawable(R.drawable.ie);
        expandIcon = res.getDrawable(R.drawable.if_rr1);
        toggleButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.qq);
        // Progress is kept in thousandths to match 1000 * position / duration in updateProgress.
        progressBar.setMax(1000);
        volumeProgress = (CircleProgressBar) findViewById(R.id.a28);
        // The circle bounds are in pixels, from 6.5dp to 75dp on each axis, so at density 2 the
        // rect runs from 13,13 to 150,150.
        final float density = res.getDisplayMetrics().density;
        final RectF bounds = new RectF(6.5f * density, 6.5f * density,
                75f * density, 75f * density);
        volumeProgress.setOvalBound(bounds);
        volumeProgress.setVisibility(View.GONE);
        volumeProgress.setBackground(R.drawable.id);
        // Volume and brightness share one widget; each drag sets its own background and progress
        // when it starts.
        brightnessProgress = volumeProgress;

        // The flag is cleared before the overlay is added, so only this one panel shows the hint.
        if (AppEnvironment.isVideoHintPending()) {
            AppEnvironment.setVideoHintPending(false);
            showHintOverlay();
        }
    }

    /**
     * Inflates the overlay on top of the existing children and hides the toggle button until the
     * overlay is removed, either after HINT_TIME or by a large enough drag.
     */
    private void showHintOverlay() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.u, this);
        hintView = findViewById(R.id.cc);
        hideHintTask = new Runnable() {

            @Override
            public void run() {
                hideHintOverlay();
            }
        };
        handler.postDelayed(hideHintTask, HINT_TIME);
        toggleButton.setVisibility(View.GONE);
    }

    /**
     * Setting hintView to null turns hideHintOnScroll into a no-op from then on.
     */
    private void hideHintOverlay() {
        removeView(hintView);
        hintView = null;
        hideHintTask = null;
        toggleButton.setVisibility(View.VISIBLE);
    }

    /**
     * mediaPlayerControl is resolved only after videoView is stored, because on newer platforms
     * the view itself may be the control; the first SurfaceView found is taken off the top Z
     * order.
     */
    public void setVideoView(View videoView) {
        this.videoView = videoView;
        mediaPlayerControl = getMediaPlayerControl();
        SurfaceView surfaceView = findSurfaceView(videoView);
        if (surfaceView != null) {
            surfaceView.setZOrderOnTop(false);
        }
    }

    /**
     * Below API 14 this returns null. From API 14 to 18 it reads a WebView field by reflection,
     * and from API 19 it checks the video view itself. It also returns null when a lookup fails or
     * the value is not a MediaPlayerControl.
     */
    private MediaPlayerControl getMediaPlayerControl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    Class<?> clazz = Class.forName("android.webkit.HTML5VideoViewProxy$VideoPlayer");
                    Field field = clazz.getDeclaredField("mHTML5VideoView");
                    field.setAccessible(true);
                    Object value = field.get(clazz);
                    if (value instanceof MediaPlayerControl) {
                        return (MediaPlayerControl) value;
                    }
                } catch (ClassNotFoundException e) {
                    BrowserLog.warn("VideoControllerPanel", "Can't find class android.webkit.HTML5VideoViewProxy$VideoPlayer");
                } catch (NoSuchFieldException e) {
                    BrowserLog.warn("VideoControllerPanel", "Can't find field mHTML5VideoView in android.webkit.HTML5VideoViewProxy$VideoPlayer");
                } catch (IllegalArgumentException e) {
                    BrowserLog.warn("VideoControllerPanel", "Fail to get value of mHTML5VideoView: "+e.getMessage());
                } catch (IllegalAccessException e) {
                    BrowserLog.warn("VideoControllerPanel", "Illegal access to  mHTML5VideoView: "+e.getMessage());
                }
            } else if (videoView instanceof MediaPlayerControl) {
                return (MediaPlayerControl) videoView;
            }
        }
        return null;
    }

    /**
     * A view that is itself a SurfaceView is returned, a group is searched, and any other view
     * yields null.
     */
    private SurfaceView findSurfaceView(View v) {
        if (v instanceof SurfaceView) {
            return (SurfaceView) v;
        } else if (v instanceof ViewGroup) {
            return findSurfaceView((ViewGroup) v);
        } else {
            return null;
        }
    }

    /**
     * Descends into each child group before the next sibling, so the first SurfaceView in
     * pre-order wins; returns null when there is none.
     */
    private SurfaceView findSurfaceView(ViewGroup v) {
        final int childCount = v.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = v.getChildAt(i);
            if (child instanceof SurfaceView) {
                return (SurfaceView) child;
            } else if (child instanceof ViewGroup) {
                SurfaceView surfaceView = findSurfaceView((ViewGroup) child);
                if (surfaceView != null) {
                    return surfaceView;
                }
            }
        }
        return null;
    }

    /** 是否处理了返回键 */
    public boolean handleBack() {
        // In full screen the Back key is consumed: it only shows the controls again and a toast,
        // and full screen ends only through the toggle button.
        if (fullScreen) {
            showControls();
            ToastUtils.showCachedShortToast(getContext(), R.string.ak);
            return true;
        }
        return false;
    }

    /**
     * Returns true for every event so this view keeps getting the whole gesture; once a gesture is
     * locked the detector is skipped until up or cancel resets it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollLocked) {
            gestureDetector.onTouchEvent(ev);
        }
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            resetGesture();
        }
        return true;
    }

    private void resetGesture() {
        // Each reset runs only if that drag started; brightnessStart is at least 0.01 once set, so
        // the 0.01 test tells an active drag from -1.
        if (volumeStart >= 0) {
            volumeStart = -1;
            volumeCurrent = -1;
            volumeProgress.setVisibility(View.GONE);
        }
        if (brightnessStart >= 0.01f) {
            brightnessCurrent = -1;
            brightnessStart = -1;
            brightnessProgress.setVisibility(View.GONE);
        }
        downEvent = null;
        scrollDirection = ScrollDirection.UNDEFINED;
        firstScroll = true;
        scrollLocked = false;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Copied because the framework recycles the event after dispatch; onSingleTapUp replays
        // the copy to the video view.
        downEvent = e.copy();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // In full screen a drag does nothing and locks the rest of the gesture, so only taps
        // toggle the panel.
        if (fullScreen) {
            scrollLocked = true;
            return false;
        } else {
            switch (scrollDirection) {
            case UNDEFINED:
                // Only the first scroll event decides: a mostly vertical move from the left third
                // picks brightness and one from the right third picks volume; a horizontal move,
                // or a start at the middle of the width, locks the gesture.
                if (firstScroll) {
                    firstScroll = false;
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        final float x = e1.getX();
                        final int width = getWidth();
                        if (x < width * 0.33) {
                            scrollDirection = ScrollDirection.LEFT;
                        } else if (x > width * 0.67) {
                            scrollDirection = ScrollDirection.RIGHT;
                        } else {
                            scrollLocked = true;
                        }
                    } else {
                        scrollLocked = true;
                    }
                }
                break;
            case LEFT:
            case RIGHT: {
                // Measured from the down point each time, so alpha is absolute, not incremental:
                // an upward drag of 300 px on a 1200 px view gives 0.25.
                final float alpha = (e1.getY() - e2.getY()) / getHeight();
                if (scrollDirection == ScrollDirection.RIGHT) {
                    adjustVolume(alpha);
                } else {
                    adjustBrightness(alpha);
                }
            }
                break;
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Outside full screen the saved down event and this up are replayed to the video view, and
        // the up only goes if the down was accepted.
        if (fullScreen) {
            if (panelVisible) {
                hideControls();
            } else {
                showControls();
            }
        } else {
            try {
                if (videoView.dispatchTouchEvent(downEvent)) {
                    videoView.dispatchTouchEvent(e);
                }
            } catch (Exception ex) {
                BrowserLog.error("VideoControllerPanel", "Exception", ex.getMessage());
            }
            // From Lollipop on, windowed taps also toggle this panel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!panelVisible) {
                    showControls();
                } else {
                    hideControls();
                }
            }
        }
        downEvent = null;
        return true;
    }

    /**
     * The first call in a drag takes the current volume as the base and shows the circle. The
     * target is base + alpha * maxVolume, clamped to 0..maxVolume and truncated to an int: with
     * max 15, base 6 and alpha 0.25 it is 9.75, applied as 9.
     */
    private void adjustVolume(float alpha) {
        if (volumeStart < 0) {
            volumeCurrent = volumeStart = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeProgress.setVisibility(View.VISIBLE);
            // Passing 0 as the old volume makes updateVolumeBar set the matching background at
            // drag start, whether the base is zero or not.
            updateVolumeBar(0, volumeStart);
        }
        final float volume = Math.min(
                Math.max(volumeStart + alpha * maxVolume, 0), maxVolume);
        if (volume != volumeCurrent) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        (int) (volume), 0);
            } catch (Exception e) {
                if (DebugLog.debugEnabled) {
                    DebugLog.log("VideoControllerPanel", "exception " + e.toString());
                }
            }
            updateVolumeBar(volumeCurrent, volume);
            volumeCurrent = volume;
        }
        hideHintOnScroll(alpha);
    }

    /**
     * The background changes only at zero: one drawable when the volume reaches 0, the other when
     * it leaves 0.
     */
    private void updateVolumeBar(float oldVolume, float volume) {
        volumeProgress.setProgress(volume / maxVolume);
        if (volume == 0) {
            volumeProgress.setBackground(R.drawable.ic);
        } else if (oldVolume == 0) {
            volumeProgress.setBackground(R.drawable.id);
        }

    }

    private void hideHintOnScroll(float alpha) {
        // A drag of at least a tenth of the height in either direction removes the hint early and
        // cancels its timer.
        if (hintView != null && Math.abs(alpha) >= 0.1f) {
            handler.removeCallbacks(hideHintTask);
            hideHintOverlay();
        }
    }

    /**
     * A negative window brightness means the window follows the system, so the base comes from the
     * system value scaled from 0..255. The base and every target are clamped to 0.01..1: a system
     * value of 128 gives about 0.50, and alpha -0.6 then gives 0.01.
     */
    private void adjustBrightness(float alpha) {
        WindowManager.LayoutParams lp;
        if (brightnessStart < 0) {
            float brightness = window.getAttributes().screenBrightness;
            if (brightness < 0) {
                brightness = BrightnessUtils.getSystemBrightness(getContext()) / 255f;
            }
            brightness = Math.min(Math.max(brightness, 0.01f), 1);
            brightnessCurrent = brightnessStart = brightness;
            brightnessProgress.setVisibility(View.VISIBLE);
            // Also switches the shared circle from the volume background to the brightness one.
            brightnessProgress.setBackground(R.drawable.ib);
            updateBrightnessBar(brightness);
        }
        final float brightness = Math.min(
                Math.max(brightnessStart + alpha, 0.01f), 1);
        if (brightness != brightnessCurrent) {
            lp = window.getAttributes();
            lp.screenBrightness = brightness;
            window.setAttributes(lp);
            updateBrightnessBar(brightness);
            brightnessCurrent = brightness;
        }
        hideHintOnScroll(alpha);
    }

    private void updateBrightnessBar(float brightness) {
        brightnessProgress.setProgress(brightness);
    }

    /**
     * Outside full screen, losing focus shows the panel and regaining focus hides it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        updatePanelVisibility(!hasWindowFocus);
    }

    private void updatePanelVisibility(boolean panelVisible) {
        if (!fullScreen) {
            setPanelVisible(panelVisible);
        }
    }

    /**
     * Hiding the panel also sets LOW_PROFILE on this view. While progress is shown, showing the
     * panel starts an immediate self-rescheduling tick and hiding it removes that tick.
     */
    private void setPanelVisible(boolean visible) {
        panelVisible = visible;
        controlPanel.setVisibility(panelVisible ? View.VISIBLE : View.GONE);
        int systemUiVisibility = panelVisible ? 0 : View.SYSTEM_UI_FLAG_LOW_PROFILE;
        setSystemUiVisibility(systemUiVisibility);
        if (progressShown) {
            if (panelVisible) {
                handler.sendEmptyMessage(PanelHandler.WHAT_UPDATE_PROGRESS);
            } else {
                handler.removeMessages(PanelHandler.WHAT_UPDATE_PROGRESS);
            }
        }
    }

    /**
     * Restarts the three-second auto-hide, so repeated taps keep the panel up.
     */
    private void showControls() {
        setPanelVisible(true);
        cancelAutoHide();
        scheduleAutoHide();
    }

    private void hideControls() {
        cancelAutoHide();
        setPanelVisible(false);
    }

    private void scheduleAutoHide() {
        handler.sendEmptyMessageDelayed(PanelHandler.WHAT_INVISIBLE, 3000);
        controlsScheduled = true;
    }

    private void cancelAutoHide() {
        // Only touches the handler when a hide message is known to be pending.
        if (controlsScheduled) {
            handler.removeMessages(PanelHandler.WHAT_INVISIBLE);
            controlsScheduled = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == toggleButton) {
            toggleFullScreen();
        }
    }

    private void toggleFullScreen() {
        // The flag flips first because the enter and exit paths depend on it.
        fullScreen = !fullScreen;
        if (fullScreen) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
    }

    /**
     * Stops the progress ticks, replays a centre tap, requests sensor landscape and cancels the
     * auto-hide; the panel visibility itself is not changed.
     */
    private void exitFullScreen() {
        toggleButton.setImageDrawable(expandIcon);
        if (progressShown) {
            progressShown = false;
            progressBar.setVisibility(View.GONE);
            handler.removeMessages(PanelHandler.WHAT_UPDATE_PROGRESS);
        }
        toggleMediaControllerVisibility();
        activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        cancelAutoHide();
        ToastUtils.showCachedShortToast(getContext(), R.string.am);
    }

    private void enterFullScreen() {
        toggleButton.setImageDrawable(shrinkIcon);
        // The progress bar appears only when a player with a positive duration is known.
        if (mediaPlayerControl != null && mediaPlayerControl.getDuration() > 0) {
            progressShown = true;
            progressBar.setVisibility(View.VISIBLE);
            final int pos = updateProgress();
            // The first tick is aligned to the next media second, like the handler's own
            // rescheduling.
            handler.sendEmptyMessageDelayed(PanelHandler.WHAT_UPDATE_PROGRESS, 1000 - pos % 1000);
        }
        toggleMediaControllerVisibility();
        // Clears LOW_PROFILE on the video view and on every descendant.
        clearSystemUiFlags(videoView, View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // ROTATION_90 keeps normal landscape; any other rotation, including 0, requests reverse
        // landscape.
        final int rotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        scheduleAutoHide();
        ToastUtils.showCachedShortToast(getContext(), R.string.al);
    }

    /**
     * Returns the position in ms, or 0 when there is no player or no positive duration. A position
     * of 45000 of 180000 ms gives 250, and a 60% buffer gives 600. The long multiply keeps 1000 *
     * position from overflowing int beyond about 35.8 minutes.
     */
    private int updateProgress() {
        int position = 0;
        if (mediaPlayerControl != null) {
            final int duration = mediaPlayerControl.getDuration();
            if (duration > 0) {
                position = mediaPlayerControl.getCurrentPosition();
                final long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
                final int percent = mediaPlayerControl.getBufferPercentage();
                progressBar.setSecondaryProgress(percent * 1000 / 100);
            } else {
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
            }
        }
        return position;
    }

    /**
     * Sends a down at this panel's centre coordinates and an up copy only if the down was handled,
     * then recycles both; exceptions from the video view are logged, not thrown.
     */
    private void toggleMediaControllerVisibility() {
        final long time = SystemClock.uptimeMillis();
        final MotionEvent ev = MotionEvent.obtain(time, time,
                MotionEvent.ACTION_DOWN, getWidth() / 2, getHeight() / 2, 0);
        try {
            if (videoView.dispatchTouchEvent(ev)) {
                final MotionEvent e = MotionEvent.obtain(ev);
                e.setAction(MotionEvent.ACTION_UP);
                videoView.dispatchTouchEvent(e);
                e.recycle();
            }
        } catch (Exception e) {
            DebugLog.log("toogleMediaControllerVisibility", e.toString());
        }
        ev.recycle();
    }

    /**
     * Changes a view only if it carries one of the flags, then recurses into children from last to
     * first.
     */
    private void clearSystemUiFlags(View v, int flags) {
        int uiOptions = v.getSystemUiVisibility();
        if ((uiOptions & flags) != 0) {
            uiOptions &= ~flags;
            v.setSystemUiVisibility(uiOptions);
        }
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; --i) {
                clearSystemUiFlags(group.getChildAt(i), flags);
            }
        }
    }

    public void setVideoTitle(String videoTitle) {
        if (mediaPlayerControl != null && videoTitle != null) {
            final int duration = mediaPlayerControl.getDuration();
            if (duration > 0) {
            }
        }
    }
}
