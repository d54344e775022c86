/*
 * Renders icon-font glyphs into BitmapDrawables. Glyph code points are decoded from a
 * "u"-separated hex string and drawn by an off-screen SwitchTextView with a circular background
 * and a typeface loaded from assets/fonts. The result is captured through the view's drawing
 * cache. The last loaded typeface and its font name are cached in static fields and reused while
 * the same name, or an empty one, is requested.
 */
package com.drarivik.browser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.drarivik.browser.ui.CircleDrawable;
import com.drarivik.browser.ui.SwitchTextView;

/**
 * Icon fonts utility
 *
 */
public final class IconFontUtil {

    private static Typeface iconTypeface = null;
    private static String currentFontName = "";

    private static Bitmap createTextBitmap(Context context, String fontName, String text, int textColor,
            int bgColor, int textBgColor, int textSize, int width, int height) {
        // An empty fontName keeps whatever typeface is cached; a different non-empty name drops it
        // so it is reloaded below.
        if (!TextUtils.isEmpty(fontName) && !currentFontName.equals(fontName))
            iconTypeface = null;

        if (iconTypeface == null) {
            iconTypeface = loadTypeface(context, fontName);
            currentFontName = fontName;
        }

        SwitchTextView switchTextView = new SwitchTextView(context);
        switchTextView.setTypeface(iconTypeface);
        switchTextView.setText(decodeHexChars(text));
        switchTextView.setTextColor(textColor);
        switchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Both circle dimensions come from width, so the background stays round when height
        // differs.
        switchTextView.setBackgroundDrawable(new CircleDrawable(context,
                ScreenUtils2.dpToPx(width), ScreenUtils2.dpToPx(width),
                textBgColor, bgColor));

        switchTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The view is never attached to a window, so it must be measured and laid out by hand;
        // otherwise it has no size and the cache yields no bitmap.
        int pxWidth = View.MeasureSpec.makeMeasureSpec(ScreenUtils2.dpToPx(width),
                View.MeasureSpec.AT_MOST);
        int pxHeight = View.MeasureSpec.makeMeasureSpec(ScreenUtils2.dpToPx(height),
                View.MeasureSpec.AT_MOST);
        switchTextView.measure(pxWidth, pxHeight);
        switchTextView.layout(0, 0, ScreenUtils2.dpToPx(width), ScreenUtils2.dpToPx(height));

        switchTextView.setDrawingCacheEnabled(true);
        // The cache bitmap is copied before the cache is disabled and destroyed, because
        // destroying it releases that bitmap.
        Bitmap bitmap = Bitmap.createBitmap(switchTextView.getDrawingCache());
        switchTextView.setDrawingCacheEnabled(false);

        switchTextView.destroyDrawingCache();

        return bitmap;
    }

    private static Typeface loadTypeface(Context context, String name) {
        Typeface typeface = null;
        try {
            // A missing or unreadable font yields null, and the text is then drawn in the view's
            // default typeface.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
        } catch (Exception e) {
        }

        return typeface;
    }

    public static BitmapDrawable createTextDrawable(Context context, String fontName, String text,
            int textColor, int bgColor, int textBgColor, int textSize, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = createTextBitmap(context, fontName, text, textColor, bgColor, textBgColor,
                    textSize, width, height);
        } catch (Exception e) {
        }

        // If rendering throws, the drawable wraps a null bitmap rather than failing.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static String decodeHexChars(String unicode) {
        try {
            StringBuffer string = new StringBuffer();
            // Example: "u0041u0042" becomes "U0041U0042", splits into "", "0041" and "0042", and
            // yields "AB"; any non-hex part makes the whole result empty.
            String[] hex = unicode.toUpperCase().split("U");

            for (int i = 0; i < hex.length; i++) {
                if (hex[i].equals("")) {
                    continue;
                }
                int data = Integer.parseInt(hex[i].trim(), 16);
                string.append((char) data);
            }
            return string.toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

}
