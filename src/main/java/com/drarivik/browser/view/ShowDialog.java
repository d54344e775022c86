/*
 * A Dialog that shows a given content view at the screen width minus a margin on each side. It
 * shows only while its Context is an Activity that is not finishing, unless setWindowType picked
 * one of three system window types. show() and dismiss() swallow any exception from the base
 * Dialog. onCreate reads mMargin once, so setMargin must come before the dialog is first created
 * to change the width.
 */
package com.drarivik.browser.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drarivik.browser.utils.UIUtil;
import com.drarivik.browser.utils.ViewUtils;

public class ShowDialog extends Dialog {
    private Window window = null;
    private View contentView = null;
    private boolean canceledOnTouchOutside = true;
    private Context context = null;
    private boolean mForceShow = false;
    /**
     * Margin in dp, applied on both the left and the right side.
     */
    private int mMargin = 10;

    public ShowDialog(Context context, int theme, View view, boolean canceledOnTouchOutside) {
        super(context, theme);
        this.contentView = view;
        window = getWindow();
        this.context = context;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setWindowSize(int w, int h) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = w;
        // A height of 0 or less leaves the current height untouched; onCreate passes 0, so only
        // the width changes there.
        if (h > 0) {
            p.height = h;
        }
        window.setAttributes(p);
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        try {
            // A 1080 px screen with the default 10 dp margin at density 3 gives 30 px per side, so
            // the width is 1080 - 60 = 1020.
            int width = ViewUtils.getScreenWidth(context) - UIUtil.dpToPx(context, mMargin) * 2;
            int height = 0;
            setWindowSize(width, height);
        } catch (Exception e) {

        }

        if (!canceledOnTouchOutside) {
            setCanceledOnTouchOutside(false);
        }
    }

    public void setWindowPosition(int gravity, int x, int y) {
        WindowManager.LayoutParams p = window.getAttributes();
        p.x = x;
        p.y = y;
        p.gravity = gravity;
        window.setAttributes(p);
    }

    @Override
    public void show() {
        // mForceShow lets system window types skip the Activity check in canShow.
        if (mForceShow || canShow()) {
            try {
                super.show();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    private boolean canShow() {
        // 判断当前Activity状态，处于正常状态的时候才能弹窗
        if (context == null || !(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity)context;

        // A non-Activity context never passes, so such a dialog shows only after setWindowType has
        // set mForceShow.
        return !activity.isFinishing();
    }

    /**
     * 设置DIALOG TYPE,如果是系统WINDOW,则必须在配置中加权限才可以
     * @param windowType
     */
    public void setWindowType(int windowType) {
        switch (windowType) {
            case WindowManager.LayoutParams.TYPE_PHONE:
            case WindowManager.LayoutParams.TYPE_SYSTEM_ALERT:
            case WindowManager.LayoutParams.TYPE_TOAST:
                // These three types make show() skip the Activity check; any other type turns the
                // check back on.
                mForceShow = true;
                break;
            default:
                mForceShow = false;
                break;
        }
        window.setType(windowType);
    }
}
