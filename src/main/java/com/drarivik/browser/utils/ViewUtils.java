package com.drarivik.browser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ViewUtils {

    public static View findView(View parent, int id) {
        return parent == null ? null : parent.findViewById(id);
    }

    /**
     * Drops the popup below the anchor, shifted by x and y; with center it is centred on the
     * anchor's width first.
     */
    public static void showPopup(PopupWindow popup, View anchor, int x, int y, boolean center) {
        if (popup == null || anchor == null) {
            return;
        }
        int xOff = x;
        if (center) {
            View content = popup.getContentView();
            int width = popup.getWidth();
            if (width <= 0 && content != null) {
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                width = content.getMeasuredWidth();
            }
            xOff += (anchor.getWidth() - width) / 2;
        }
        popup.showAsDropDown(anchor, xOff, y);
    }

    public static void setRightDrawable(TextView view, Drawable drawable) {
        if (view == null) {
            return;
        }
        Drawable[] d = view.getCompoundDrawables();
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        view.setCompoundDrawables(d[0], d[1], drawable, d[3]);
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void applyLinkColor(TextView view, int color) {
        if (view != null) {
            view.setLinkTextColor(color);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics windowMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            dm.setTo(context.getResources().getDisplayMetrics());
        }
        return dm;
    }

    public static int getWindowWidth(Context context) {
        return windowMetrics(context).widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return windowMetrics(context).heightPixels;
    }
}
