package com.drarivik.browser.tabswitch.gl_draw.gl_base;

import android.graphics.RectF;
import android.opengl.GLES20;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Scissor clipping for the scene, in view pixels with the origin at the top left. Clips nest:
 * each pushed rect is cut to the one below it, and a null rect lifts clipping until its pop.
 * While drawing offscreen, clip rects are moved into the framebuffer's own coordinates.
 */
public class GLDrawState {
    private static GLDrawState instance;

    private final ArrayList<RectF> clips = new ArrayList<RectF>();
    private boolean offscreen = false;
    private float offsetX = 0;
    private float offsetY = 0;
    private float targetHeight = 0;

    public static synchronized GLDrawState getInstance() {
        if (instance == null) {
            instance = new GLDrawState();
        }
        return instance;
    }

    /**
     * Starts over for a target of the given size; with enabled set, everything is clipped to the
     * given rect.
     */
    public void setClip(GL10 gl, boolean enabled, float left, float top, float width, float height) {
        clips.clear();
        offscreen = false;
        offsetX = 0;
        offsetY = 0;
        targetHeight = top + height;
        if (enabled) {
            clips.add(new RectF(left, top, left + width, top + height));
        }
        apply();
    }

    /**
     * Switches drawing to (or back from) a framebuffer of the given size whose content is placed
     * at the given offset.
     */
    public void setOffscreen(GL10 gl, boolean enabled, float x, float y, float width, float height) {
        offscreen = enabled;
        offsetX = enabled ? x : 0;
        offsetY = enabled ? y : 0;
        targetHeight = height;
        apply();
    }

    public void pushClip(GL10 gl, RectF rect) {
        RectF clip = null;
        if (rect != null) {
            clip = new RectF(rect);
            RectF outer = clips.isEmpty() ? null : clips.get(clips.size() - 1);
            if (outer != null && !clip.intersect(outer)) {
                clip.setEmpty();
            }
        }
        clips.add(clip);
        apply();
    }

    public void popClip(GL10 gl) {
        if (!clips.isEmpty()) {
            clips.remove(clips.size() - 1);
        }
        apply();
    }

    private void apply() {
        RectF clip = clips.isEmpty() ? null : clips.get(clips.size() - 1);
        if (clip == null) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            return;
        }
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        int width = Math.max(0, Math.round(clip.width()));
        int height = Math.max(0, Math.round(clip.height()));
        if (offscreen) {
            // The offscreen projection keeps y pointing up, as the framebuffer does.
            GLES20.glScissor(Math.round(offsetX + clip.left), Math.round(offsetY + clip.top), width, height);
        } else {
            // Window coordinates count from the bottom.
            GLES20.glScissor(Math.round(clip.left), Math.round(targetHeight - clip.bottom), width, height);
        }
    }
}
