/*
 * Shows a full-screen overlay window, added at construction, that loops an animation moving an
 * icon and firing simulated clicks on two ripple layouts, and reports the display through
 * DefaultBrowserReport. The close button, the Back key and an ACTION_CLOSE_SYSTEM_DIALOGS
 * broadcast each lead to dismiss. dismiss sets the dismissed flag, unregisters the receiver and
 * removes the window. The animators are not cancelled; their end callbacks check dismissed and
 * stop the loop.
 */
package com.drarivik.browser.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarivik.browser.report.DefaultBrowserReport;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.widget.MaterialRippleLayout;
import com.drarivik.util.AppUtils;
import com.telbenex.cc.R;

public class ClearDefaultsView extends LinearLayout implements View.OnClickListener{

    private WindowManager windowManager;

    private TextView closeButton;
    private ScrollView scrollView;
    private RelativeLayout contentLayout;
    private ImageView iconImage;

    private MaterialRippleLayout rippleOne;
    private MaterialRippleLayout rippleTwo;

    private CloseSystemDialogsReceiver closeReceiver = null;
    /**
     * The first run of iconAnimator keeps the icon's X translation; later runs reset it to 0,
     * because iconXAnimator left it at -125dp.
     */
    private boolean firstAnimation = true;
    private boolean dismissed = false;

    public ClearDefaultsView(Context context) {
        super(context);

        // The window is added and the views inflated before the receiver is registered.
        setupWindow();
        registerCloseReceiver(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.l9:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events reach this only while the view has focus, which setupWindow sets up with
        // setFocusable and setFocusableInTouchMode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setupWindow() {
        windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        try {
            // Adding this window type can throw SecurityException without overlay permission; it
            // is only printed, and inflation, animation and the report still run.
            windowManager.addView(this, windowParams);
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        LayoutInflater.from(mContext).inflate(R.layout.ak, this);

        closeButton = (TextView) findViewById(R.id.l9);
        closeButton.setOnClickListener(this);
        closeButton.getPaint().setFakeBoldText(true);

        scrollView = (ScrollView) findViewById(R.id.g2);
        // Swallow touches so the guide cannot be scrolled
        scrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        contentLayout = (RelativeLayout) findViewById(R.id.fs);
        iconImage = (ImageView) findViewById(R.id.p4);

        rippleOne = (MaterialRippleLayout) findViewById(R.id.fv);
        rippleTwo = (MaterialRippleLayout) findViewById(R.id.fu);

        // Draws the icon above the other children of the content layout so it stays visible while
        // moving over them.
        contentLayout.bringChildToFront(iconImage);

        startAnimations();

        DefaultBrowserReport.reportDefaultBrowser(0, 1, DefaultBrowserReport.defaultValue);
    }

    private void dismiss() {
        // Set before removal so that pending animator end callbacks return instead of restarting
        // the loop.
        dismissed = true;
        unregisterCloseReceiver(getContext());

        try {
            // Removing a view that is not attached throws and is printed. This covers a failed add
            // or a second dismiss, and on a second dismiss the receiver is already null, so
            // unregistering is skipped.
            windowManager.removeView(this);
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        }
    }

    private void startAnimations() {
        // Three keyframes spread evenly over 2000 ms move the content up 122dp in the first 1000
        // ms and hold it there for the rest; the icon animator moves the icon down 80dp the same
        // way.
        final ObjectAnimator contentAnimator = ObjectAnimator
                .ofFloat(contentLayout, "translationY", 0, -ScreenUtils2.dpToPx(122.0F), -ScreenUtils2.dpToPx(122.0F)).setDuration(2000);
        final ObjectAnimator iconAnimator = ObjectAnimator
                .ofFloat(iconImage,"translationY",0, ScreenUtils2.dpToPx(80.0F), ScreenUtils2.dpToPx(80.0F)).setDuration(2000);

        final ObjectAnimator iconXAnimator = ObjectAnimator
                .ofFloat(iconImage, "translationX", 0, -ScreenUtils2.dpToPx(125.0F), -ScreenUtils2.dpToPx(125.0F)).setDuration(1500);
        final ObjectAnimator iconYAnimator = ObjectAnimator
                .ofFloat(iconImage, "translationY", ScreenUtils2.dpToPx(80.0F), ScreenUtils2.dpToPx(135.0F), ScreenUtils2.dpToPx(135.0F)).setDuration(1500);

        iconXAnimator.setStartDelay(1000);
        iconYAnimator.setStartDelay(1000);

        iconAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (!firstAnimation) {
                    iconImage.setTranslationX(0);
                } else {
                    firstAnimation = false;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismissed) {
                    return;
                }
                // Ends step one: click the first ripple, then start the icon's second move.
                AppUtils.simulateClick(rippleOne);
                iconXAnimator.start();
                iconYAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        iconYAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismissed) {
                    return;
                }
                // Ends step two: click the second ripple and restart step one, whose first
                // keyframes snap the content and icon back to 0.
                AppUtils.simulateClick(rippleTwo);
                // The delay is set only here, so the first cycle starts at once and each later one
                // waits 1000 ms.
                contentAnimator.setStartDelay(1000);
                iconAnimator.setStartDelay(1000);
                contentAnimator.start();
                iconAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        contentAnimator.start();
        iconAnimator.start();
    }

    private class CloseSystemDialogsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Also sent when the user leaves for the home screen or recent apps, so the overlay
            // closes with them.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                dismiss();
            }
        }
    }

    private void registerCloseReceiver(Context context) {
        // The null check prevents a second registration; unregisterCloseReceiver resets it to
        // null.
        if (closeReceiver == null) {
            closeReceiver = new CloseSystemDialogsReceiver();
            IntentFilter closeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(closeReceiver, closeFilter);
        }
    }

    private void unregisterCloseReceiver(Context context) {
        if (closeReceiver != null) {
            // getContext in dismiss returns the same context used to register, so the receiver
            // pair matches.
            context.unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }
}
