/*
 * Draws this frame layout into an RGB_565 bitmap to make a screenshot. The public method captures
 * the current height from the top. The helper returns null when the view has no size or when
 * allocating the bitmap runs out of memory.
 */
package com.drarivik.browser.home.view.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NewsView extends FrameLayout{
    public NewsView(Context context) {
        super(context);
    }

    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    private Bitmap getScreenshot(int height, int scrollY) {
        if (!(getWidth() > 0 && getHeight() > 0)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(getWidth(), height, Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(bitmap);
            // Shifting up by scrollY puts that offset at the bitmap's top row. White is filled
            // first so that areas the children leave undrawn are not black.
            canvas.translate(0, -scrollY);
            canvas.drawColor(Color.WHITE);
            draw(canvas);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 获取屏幕截图
     */
    public Bitmap getScreenshotWithoutScroll() {
        return getScreenshot(getHeight(), 0);
    }
}
