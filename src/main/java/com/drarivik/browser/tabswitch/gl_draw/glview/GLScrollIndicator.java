package com.drarivik.browser.tabswitch.gl_draw.glview;

import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL10;

/**
 * A horizontal scroll bar: a track over the whole bounds and a thumb of the given width at the
 * given offset from the track's left edge.
 */
public class GLScrollIndicator extends GLView {
    private final GLTexturedQuad track = new GLTexturedQuad();
    private final GLTexturedQuad thumb = new GLTexturedQuad();
    private float offset = 0;
    private float thumbWidth = 0;

    public void setTrackColors(int[] colors) {
        track.setColors(colors);
        requestRender();
    }

    public void setThumbColors(int[] colors) {
        thumb.setColors(colors);
        requestRender();
    }

    public void setScroll(float offset, float thumbWidth) {
        this.offset = offset;
        this.thumbWidth = thumbWidth;
        layoutThumb();
    }

    @Override
    public void setBounds(RectF bounds) {
        super.setBounds(bounds);
        track.setBounds(getBounds());
        layoutThumb();
    }

    private void layoutThumb() {
        RectF bounds = getBounds();
        if (!bounds.isEmpty() && thumbWidth > 0) {
            float left = Math.max(bounds.left, Math.min(bounds.right - thumbWidth, bounds.left + offset));
            thumb.setBounds(new RectF(left, bounds.top, left + thumbWidth, bounds.bottom));
            requestRender();
        }
    }

    @Override
    public void onDrawSelf(GL10 gl) {
        track.draw(gl);
        thumb.draw(gl);
    }

    @Override
    public void recycle() {
        super.recycle();
        track.recycle();
        thumb.recycle();
    }
}
