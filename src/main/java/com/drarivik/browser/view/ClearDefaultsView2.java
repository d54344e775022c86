/*
 * Shows a full-screen overlay window that plays a looping demonstration: an icon, two sliders and
 * a container move through seven chained animators, and simulated clicks land on three ripple
 * layouts at set steps. The constructor adds the view to the window manager first, and registers a
 * close-dialogs receiver only if that succeeded. The overlay closes when the clear button is
 * clicked, when the back key is pressed, or when the system-dialog-close broadcast arrives.
 * Closing unregisters the receiver, stops every animator and removes the window. One report call
 * is made each time the overlay is successfully shown.
 */
package com.drarivik.browser.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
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

public class ClearDefaultsView2 extends LinearLayout implements View.OnClickListener {

    private TextView clearButton;
    private ScrollView scrollView;
    private WindowManager windowManager;
    private RelativeLayout container;
    private ImageView icon;
    private MaterialRippleLayout rippleTop, rippleMiddle, rippleBottom;
    private View sliderLeft, sliderRight;
    /**
     * Lets the first run of the icon animator skip resetting translations, because nothing has
     * moved yet.
     */
    private boolean firstStart = true;
    /**
     * Stays null until startAnimations builds the chain. close uses it to stop every step so the
     * loop cannot restart itself.
     */
    private Animator[] animators = null;

    /**
     * Non-null exactly while registered, so repeated register or unregister calls become no-ops.
     */
    private CloseDialogsReceiver closeDialogsReceiver = null;

    public ClearDefaultsView2(Context context) {
        super(context);
        init();
        // Skipped when init returned early because addView failed, so no receiver is registered
        // for a view that never appeared.
        if (clearButton != null) {
            registerCloseReceiver(context);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the clear button's id is handled, and any other view id is ignored.
        switch (v.getId()) {
            case R.id.l9:
                close();
                break;
        }
    }

    /**
     * The view is focusable in touch mode, so the back key reaches it here and closes the overlay
     * instead of passing through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        // The window service is taken from the application context, and this view is then added as
        // a standalone window.
        windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A phone-type overlay filling the screen. If addView throws, init returns before
        // inflating, so clearButton stays null and the constructor skips registering the receiver.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        try {
            windowManager.addView(this, params);
        } catch (Exception e) {
            return;
        }

        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater.from(mContext).inflate(R.layout.al, this);

        scrollView = (ScrollView) findViewById(R.id.g2);
        // Consuming every touch stops the user from scrolling, so only the animations move the
        // content.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        clearButton = (TextView) findViewById(R.id.l9);
        clearButton.setOnClickListener(this);
        clearButton.getPaint().setFakeBoldText(true);
        container = (RelativeLayout) findViewById(R.id.fs);

        icon = (ImageView) findViewById(R.id.p4);
        rippleTop = (MaterialRippleLayout) findViewById(R.id.fv);
        rippleMiddle = (MaterialRippleLayout) findViewById(R.id.fu);
        rippleBottom = (MaterialRippleLayout) findViewById(R.id.x2);
        sliderLeft = findViewById(R.id.q_);
        sliderRight = findViewById(R.id.qa);

        // Raises the icon above its siblings so it draws on top while it travels across them.
        container.bringChildToFront(icon);

        startAnimations();

        DefaultBrowserReport.reportDefaultBrowser(0, 1, DefaultBrowserReport.defaultValue);
    }

    /**
     * close can run more than once, for example from a click followed by a broadcast. On a second
     * call removeView throws IllegalArgumentException for a detached view, which is caught here.
     */
    private void close() {
        unregisterCloseReceiver(getContext());
        if (animators != null) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
            // would otherwise start the next step of the chain.
            for (Animator animator : animators) {
                animator.removeAllListeners();
                animator.cancel();
            }
        }
        try {
            windowManager.removeView(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The chain runs as follows. oa moves the icon (1500 ms). Its end clicks rippleBottom and
     * starts oa2, oa3 and oa4 after 500 ms. oa3's end starts oa5. oa5's end clicks rippleTop and
     * starts oa6 and oa7 after 500 ms. oa6's end clicks rippleMiddle and restarts oa, so the loop
     * repeats until close.
     */
    private void startAnimations() {
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("translationX", 0,
                -ScreenUtils2.dpToPx(110f));
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("translationY", 0,
                -ScreenUtils2.dpToPx(25f));
        // 图标往内移动动画
        final ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(icon, pvh, pvh2);
        oa.setDuration(1500);

        PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("translationX",
                -ScreenUtils2.dpToPx(110f), 0);
        PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("translationY",
                -ScreenUtils2.dpToPx(25f), 0);
        // 图标移动回归原位
        final ObjectAnimator oa2 = ObjectAnimator.ofPropertyValuesHolder(icon, pvh3, pvh4);
        oa2.setDuration(1000);

        // With three evenly spaced keyframes, each slider reaches its offset by about half of the
        // 1000 ms and then holds there.
        final ObjectAnimator oa3 = ObjectAnimator
                .ofFloat(sliderLeft, "translationX", 0, -ScreenUtils2.dpToPx(200f),
                        -ScreenUtils2.dpToPx(200f)).setDuration(1000);
        final ObjectAnimator oa4 = ObjectAnimator
                .ofFloat(sliderRight, "translationX", 0, -ScreenUtils2.dpToPx(220f),
                        -ScreenUtils2.dpToPx(220f))
                .setDuration(1000);
        final ObjectAnimator oa5 = ObjectAnimator.ofFloat(icon, "translationY", 0,
                -ScreenUtils2.dpToPx(25f), -ScreenUtils2.dpToPx(25f)).setDuration(1000);
        // container向上移动
        final ObjectAnimator oa6 = ObjectAnimator.ofFloat(container, "translationY", 0,
                -ScreenUtils2.dpToPx(122f), -ScreenUtils2.dpToPx(122f)).setDuration(2000);

        PropertyValuesHolder pvh5 = PropertyValuesHolder.ofFloat("translationX", 0,
                -ScreenUtils2.dpToPx(120f));
        // oa7 starts Y at -25dp, where oa5 left the icon, and drops it to +125dp while the
        // container rises 122dp.
        PropertyValuesHolder pvh6 = PropertyValuesHolder.ofFloat("translationY",
                -ScreenUtils2.dpToPx(25f), ScreenUtils2.dpToPx(125f));
        final ObjectAnimator oa7 = ObjectAnimator.ofPropertyValuesHolder(icon, pvh5, pvh6);
        oa7.setDuration(2000);
        animators = new Animator[]{oa, oa2, oa3, oa4, oa5, oa6, oa7};

        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // On later runs, oa6 and oa7 have left the container, sliders and icon shifted, so
                // they are snapped back before the icon moves again.
                if (!firstStart) {
                    container.setTranslationY(0);
                    sliderLeft.setTranslationX(0);
                    sliderRight.setTranslationX(0);
                    icon.setTranslationX(0);
                } else {
                    firstStart = false;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AppUtils.simulateClick(rippleBottom);

                // Start delays are set just before each start, giving a 500 ms pause after every
                // simulated click.
                oa2.setStartDelay(500);
                oa3.setStartDelay(500);
                oa4.setStartDelay(500);

                oa2.start();
                oa3.start();
                oa4.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                oa5.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa5.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AppUtils.simulateClick(rippleTop);

                oa6.setStartDelay(500);
                oa7.setStartDelay(500);

                oa6.start();
                oa7.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa6.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AppUtils.simulateClick(rippleMiddle);

                // oa gets its delay only here, so the first run starts at once and each loop waits
                // 500 ms.
                oa.setStartDelay(500);
                oa.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        oa.start();
    }

    private void registerCloseReceiver(Context context) {
        if (closeDialogsReceiver != null) {
            return;
        }
        closeDialogsReceiver = new CloseDialogsReceiver();
        IntentFilter closeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(closeDialogsReceiver, closeFilter);
    }

    private void unregisterCloseReceiver(Context context) {
        if (closeDialogsReceiver == null) {
            return;
        }
        // getContext() returns the same context the constructor registered with, because that
        // context was passed to super.
        context.unregisterReceiver(closeDialogsReceiver);
        closeDialogsReceiver = null;
    }

    /**
     * The system sends ACTION_CLOSE_SYSTEM_DIALOGS when transient windows should go away, such as
     * on the home key, so the overlay closes with them.
     */
    private class CloseDialogsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                close();
            }
        }

    }

}
