/*
 * Floating prompt at the bottom of the screen that shows a copied URL with open and close buttons.
 * The constructor adds the view as a phone-type overlay window, starts a dismiss timer and
 * registers for system-dialog broadcasts. setData then stores the URL and marks the prompt
 * showing, and onLayout draws the ellipsized text. The prompt hides on an outside touch, any key
 * event, the home key, either button, or when the timer from BrowserPrefs expires; each touch
 * release restarts that timer. The showing flag makes hide a no-op after the first call, and the
 * receiver is unregistered at most once.
 */
package com.drarivik.browser.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.report.WindowReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

public class QuickOpenView extends FrameLayout implements View.OnClickListener {

    private ImageView bottomIcon;
    private TextView urlText;
    private RelativeLayout container;
    private WindowManager windowManager;
    private boolean showing;
    private RelativeLayout openButton;
    private RelativeLayout closeButton;
    private ImageView topIcon;
    private RelativeLayout anchor;
    private int topOffset = 0; // top padding applied to bottomIcon
    private View contentView;
    private String url;
    /**
     * Bound to the Looper of the thread that builds the view; resetTimeout removes the old message
     * first, so at most one dismiss message is pending.
     */
    private Handler timeoutHandler;
    /**
     * Tracks registration so that hide unregisters homeKeyReceiver only once.
     */
    private boolean receiverRegistered = false;


    public QuickOpenView(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {
        try {
            windowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // TYPE_PHONE places the prompt above other apps; FLAG_NOT_TOUCH_MODAL passes touches
            // outside the window to whatever lies beneath, and FLAG_WATCH_OUTSIDE_TOUCH still
            // reports them here as ACTION_OUTSIDE.
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            params.format = PixelFormat.RGBA_8888;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            // With attachToRoot true, inflate returns the root, so contentView is this FrameLayout
            // itself.
            contentView = LayoutInflater.from(mContext).inflate(R.layout.dh,
                    this, true);

            windowManager.addView(this, params);
            contentView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // A touch outside the prompt closes it, and releasing a touch inside
                        // restarts the timeout; returning false leaves the event to the child
                        // views, so button clicks still work.
                        case MotionEvent.ACTION_OUTSIDE:
                            hide();
                            break;
                        case MotionEvent.ACTION_UP:
                            resetTimeout();
                        default:
                            break;
                    }
                    return false;
                }
            });
            contentView.setFocusable(true);
            topIcon = (ImageView) contentView.findViewById(R.id.nu);
            urlText = (TextView) contentView.findViewById(R.id.g6);
            bottomIcon = (ImageView) contentView.findViewById(R.id.nq);
            container = (RelativeLayout) contentView.findViewById(R.id.pg);

            // set close timeout
            timeoutHandler = new DismissHandler();
            // This first countdown starts at construction; setData restarts it through
            // resetTimeout.
            Message msg = timeoutHandler.obtainMessage(DismissHandler.MSG_CHECK_TIMEOUT);
            int timeout = BrowserPrefs.getInstance(mContext).getCopyToOpenDuration();
            timeoutHandler.sendMessageDelayed(msg, timeout);

            // register home key click receiver
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // The home key broadcasts ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra, which
            // homeKeyReceiver checks.
            mContext.registerReceiver(homeKeyReceiver, filter);
            receiverRegistered = true;

            openButton = (RelativeLayout) contentView.findViewById((R.id.pr));
            openButton.setOnClickListener(this);
            closeButton = (RelativeLayout) contentView.findViewById((R.id.pw));
            closeButton.setOnClickListener(this);
            anchor = (RelativeLayout) contentView.findViewById((R.id.pe));
        } catch (Exception e) {
            DebugLog.log("CopyToOpen", e.toString());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Worked out on the first layout from anchor's top and the two icon heights to line
        // bottomIcon up under topIcon; a result of exactly 0 is recomputed on every later pass.
        if (topOffset == 0) {
            topOffset = anchor.getTop() + topIcon.getHeight() - bottomIcon.getHeight();
        }

        // set top offset
        bottomIcon.setPadding(bottomIcon.getPaddingLeft(), topOffset, bottomIcon.getPaddingRight(), 0);
        // Truncates the URL with a trailing ellipsis to the TextView's current width, repeated on
        // every layout pass.
        CharSequence ellipsizeUrl = TextUtils.ellipsize(url, urlText.getPaint(), urlText.getWidth(), TextUtils.TruncateAt.END);
        urlText.setText(ellipsizeUrl.toString());
    }

    /**
     * Any key event, back included, hides the prompt before normal dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        hide();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pr:
                openUrl();
                hide();
                WindowReport.reportWindow((byte) 7, (byte) 6, (byte) 0);
                break;
            case R.id.pw:
                hide();
                WindowReport.reportWindow((byte) 7, (byte) 4, (byte) 0);
                break;
        }

    }

    /**
     * Inner class, so it reads showing and calls hide on its own QuickOpenView; an expiry after
     * the prompt is already hidden does nothing.
     */
    private class DismissHandler extends Handler {
        private static final int MSG_CHECK_TIMEOUT = 1;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_TIMEOUT:
                    if (showing) {
                        hide();
                    }
                    break;
            }
        }
    }

    private void openUrl() {
        // Opens the copied URL in BrowserActivity as an ACTION_VIEW intent; starting an activity
        // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(mContext, BrowserActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        BrowserUtils.onUrlOpened(mContext);
    }

    public void hide() {
        // Returns early once hidden, so repeated calls from the timer, keys and buttons have no
        // further effect.
        if (contentView == null || windowManager == null || !showing)
            return;
        // contentView is this view, so this removes the whole overlay window.
        windowManager.removeView(contentView);
        showing = false;

        // remove receiver
        if (receiverRegistered) {
            receiverRegistered = false;
            mContext.unregisterReceiver(homeKeyReceiver);
        }
    }

    public void setData(String url) {
        // container is null only when setupView failed early; the prompt then stays unshown.
        if (container == null)
            return;

        this.url = url;
        container.setVisibility(View.VISIBLE);
        showing = true;
        // onLayout shows the url. A reused view shows the new one, for a full timeout.
        requestLayout();
        resetTimeout();
    }

    public boolean isShowing() {
        return showing;
    }

    public void resetTimeout() {
        // Clearing the pending message first keeps a single countdown, so each call gives a full
        // duration from now; with a 5 s duration, a touch 2 s after showing moves dismissal to 7 s
        // after showing.
        timeoutHandler.removeMessages(DismissHandler.MSG_CHECK_TIMEOUT);
        Message msg = timeoutHandler.obtainMessage(DismissHandler.MSG_CHECK_TIMEOUT);
        int timeout = BrowserPrefs.getInstance(mContext).getCopyToOpenDuration();
        timeoutHandler.sendMessageDelayed(msg, timeout);
    }

    // 接收按下Home键消息,关闭窗口
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        // Only a reason extra equal to homekey closes the prompt; the broadcast is ignored for any
        // other reason or a missing one.
        final String REASON_KEY = "reason";
        final String HOME_KEY_VALUE = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_KEY);
                if (reason != null && reason.equals(HOME_KEY_VALUE)) {
                    hide();
                }
            }
        }
    };
}
