package com.drarivik.browser.tabswitch.gl_draw.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRender;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture made from a bitmap, from text, or left empty as a render target. The image is
 * centred in a texture whose sides are powers of two. The texture is created on the GL thread
 * when first loaded; textures released on another thread are deleted on the next load.
 */
public class BitmapTexture {
    private static final ArrayList<Integer> pendingDeletes = new ArrayList<Integer>();

    private Bitmap bitmap;
    private int width;
    private int height;
    private int paddedWidth;
    private int paddedHeight;
    private int textureId = 0;
    private boolean renderTarget = false;

    public BitmapTexture() {
    }

    public BitmapTexture(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        release(true);
        renderTarget = false;
        this.bitmap = bitmap;
        if (bitmap != null) {
            setSize(bitmap.getWidth(), bitmap.getHeight());
        } else {
            setSize(0, 0);
        }
    }

    public void setText(String text, int color, float textSize) {
        setText(text, color, textSize, 0, false);
    }

    public void setText(String text, int color, float textSize, boolean multiLine) {
        setText(text, color, textSize, 0, multiLine);
    }

    /** maxWidth 0 leaves the line unbounded; a longer line is cut with an ellipsis. */
    public void setText(String text, int color, float textSize, float maxWidth) {
        setText(text, color, textSize, maxWidth, false);
    }

    /** With multiLine set, the text wraps at maxWidth and each line is centred. */
    public void setText(String text, int color, float textSize, float maxWidth, boolean multiLine) {
        if (TextUtils.isEmpty(text)) {
            setBitmap(null);
            return;
        }
        TextPaint paint = newPaint(color, textSize);
        int lineWidth = (int) Math.ceil(paint.measureText(text));
        if (maxWidth > 0 && !multiLine && lineWidth > maxWidth) {
            text = TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END).toString();
            lineWidth = (int) Math.ceil(paint.measureText(text));
        }
        int layoutWidth = (multiLine && maxWidth > 0) ? (int) maxWidth : Math.max(1, lineWidth);
        StaticLayout layout = new StaticLayout(text, paint, layoutWidth,
                multiLine ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        setBitmap(drawLayout(layout, layoutWidth, layout.getHeight()));
    }

    /**
     * One line at the given text size, cut with an ellipsis at maxWidth (a tab card's title).
     */
    public void setTextWithSize(String text, int color, float textSize, float maxWidth) {
        setText(text, color, textSize, maxWidth, false);
    }

    private static TextPaint newPaint(int color, float textSize) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setSubpixelText(true);
        return paint;
    }

    private static Bitmap drawLayout(StaticLayout layout, int width, int height) {
        Bitmap image = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(image));
        return image;
    }

    /**
     * Makes this an empty texture of the given size, to be drawn into through a framebuffer.
     */
    public boolean allocate(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        release(true);
        renderTarget = true;
        setSize(width, height);
        return true;
    }

    private void setSize(int w, int h) {
        width = w;
        height = h;
        paddedWidth = nextPowerOfTwo(w);
        paddedHeight = nextPowerOfTwo(h);
    }

    private static int nextPowerOfTwo(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return n <= 0 ? 0 : p;
    }

    public int[] getSize() {
        return new int[] {width, height};
    }

    public int[] getPaddedSize() {
        return new int[] {paddedWidth, paddedHeight};
    }

    /** The part of the texture that holds the image, in texture coordinates. */
    public RectF getTexCoordRect() {
        if (paddedWidth == 0 || paddedHeight == 0) {
            return new RectF();
        }
        float left = (paddedWidth - width) / 2.0f / paddedWidth;
        float top = (paddedHeight - height) / 2.0f / paddedHeight;
        return new RectF(left, top, left + width / (float) paddedWidth, top + height / (float) paddedHeight);
    }

    /**
     * Creates the GL texture if needed; false when there is nothing to upload.
     */
    public boolean load(GL10 gl) {
        deletePending();
        if (textureId != 0) {
            return true;
        }
        if (width == 0 || height == 0 || (!renderTarget && (bitmap == null || bitmap.isRecycled()))) {
            return false;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, paddedWidth, paddedHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        if (!renderTarget) {
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, (paddedWidth - width) / 2,
                    (paddedHeight - height) / 2, bitmap);
        }
        return true;
    }

    public void bind(GL10 gl) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    public int getTextureId(GL10 gl) {
        load(gl);
        return textureId;
    }

    /**
     * Frees the GL texture; with dropBitmap set, the image is let go as well, so the texture
     * cannot be loaded again.
     */
    public void release(boolean dropBitmap) {
        if (textureId != 0) {
            synchronized (pendingDeletes) {
                pendingDeletes.add(textureId);
            }
            textureId = 0;
            if (GLRender.getGL() != null && isGLThread()) {
                deletePending();
            }
        }
        if (dropBitmap) {
            bitmap = null;
        }
    }

    private static boolean isGLThread() {
        return android.opengl.EGL14.eglGetCurrentContext() != android.opengl.EGL14.EGL_NO_CONTEXT;
    }

    private static void deletePending() {
        int[] ids;
        synchronized (pendingDeletes) {
            if (pendingDeletes.isEmpty()) {
                return;
            }
            ids = new int[pendingDeletes.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = pendingDeletes.get(i);
            }
            pendingDeletes.clear();
        }
        GLES20.glDeleteTextures(ids.length, ids, 0);
    }
}
