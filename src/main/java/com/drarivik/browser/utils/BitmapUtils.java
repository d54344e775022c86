package com.drarivik.browser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Small bitmap operations for icons: decoding defaults, solid squares, scaling, overlays and
 * rounded corners.
 */
public class BitmapUtils {

    /** Decoding that saves memory: 16-bit colour where no alpha is needed, purgeable input. */
    @SuppressWarnings("deprecation")
    public static void applyDefaults(BitmapFactory.Options options) {
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
    }

    public static Bitmap createSolidBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Draws the icon centred on the background, at most half its size. */
    public static Bitmap drawIcon(Bitmap background, Bitmap icon) {
        if (icon == null) {
            return background;
        }
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        int size = Math.min(result.getWidth(), result.getHeight()) / 2;
        int left = (result.getWidth() - size) / 2;
        int top = (result.getHeight() - size) / 2;
        new Canvas(result).drawBitmap(icon, null, new Rect(left, top, left + size, top + size),
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Lays a light shade over the bitmap, so white icons stay visible on light colours. */
    public static Bitmap maskBitmap(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(Color.argb(0x14, 0, 0, 0));
        return result;
    }

    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(bounds, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /** A size x size copy, size rounded to whole pixels. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float size) {
        int side = Math.round(size);
        return Bitmap.createScaledBitmap(bitmap, side, side, true);
    }

    /** The top bitmap drawn centred over the bottom one. */
    public static Bitmap overlayBitmap(Bitmap bottom, Bitmap top) {
        Bitmap result = bottom.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, (result.getWidth() - top.getWidth()) / 2f,
                (result.getHeight() - top.getHeight()) / 2f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
