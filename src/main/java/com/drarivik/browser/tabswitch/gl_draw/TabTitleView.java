/*
 * Draws a title badge: a text sprite centred on a shadowed background, used in the tab-switching
 * view. setContent must come first; before it, every other method except getContentSize returns
 * early. getContentSize dereferences the title sprite unguarded. setPosition sizes the view from
 * the text size plus padding, and setBounds lays both children out in local coordinates.
 * onDrawSelf translates to the view's top-left before drawing them. recycle frees both sprites and
 * clears them, so setContent is needed again before the badge can draw.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLDrawState;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLTexturedQuad;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.drarivik.browser.tabswitch.gl_draw.glview.ShadowGLView;
import com.telbenex.cc.R;

import javax.microedition.khronos.opengles.GL10;

public class TabTitleView extends GLView {
    private Resources resources;

    private GLTexturedQuad titleSprite;
    private ShadowGLView backgroundImage;

    public TabTitleView(Resources resources) {
        this.resources = resources;
    }

    /**
     * Each call builds new sprites and recycles or releases the old ones.
     */
    public void setContent(int title_resId, Bitmap bgBitmap, float[] shadowOffset, float[] cornerRadius) {
        // Old sprites are freed before new ones replace them, so repeated calls do not keep
        // earlier textures alive.
        if (titleSprite != null) {
            titleSprite.recycle();
        }
        if (backgroundImage != null) {
            backgroundImage.release();
        }
        titleSprite = new GLTexturedQuad();

        // 标签
        backgroundImage = new ShadowGLView();
        BitmapTexture text = new BitmapTexture();
        text.setText(resources.getString(title_resId), 0xFF0D3156, resources.getDimension(R.dimen.ah), false);
        // The text texture is built from the string resource with a fixed colour and a
        // dimension-resource size.
        titleSprite.setTexture(text, true);

        // 背景
        BitmapTexture bg = new BitmapTexture();
        bg.setBitmap(bgBitmap);
        backgroundImage.setSource(bg, cornerRadius, shadowOffset, true);
    }

    public void setPosition(float x, float y) {
        if (titleSprite == null || backgroundImage == null) {
            return;
        }

        float[] size = getContentSize();
        // Width and height come from the content, so only the position is chosen by the caller.
        setBounds(x, y, size[0], size[1]);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (titleSprite == null || backgroundImage == null) {
            return;
        }

        // The children get the same alpha as the view, so the badge fades as one.
        titleSprite.setAlpha(alpha);
        backgroundImage.setAlpha(alpha);
    }

    @Override
    public float[] getContentSize() {
        // Needs setContent first; this null-guard-free call fails on a null sprite.
        int texturesize[] = titleSprite.getTextureSize();
        float width = texturesize[0];
        float height = texturesize[1];
        // Text 100x40 with paddings 24 and 16 gives a 124x56 badge.
        return new float[]{
                width + resources.getDimension(R.dimen.c2),
                height + resources.getDimension(R.dimen.c1),
        };
    }

    @Override
    public void setBounds(float ...bounds) {
        super.setBounds(bounds);
        if (titleSprite == null || backgroundImage == null) {
            return;
        }

        int textSize[] = titleSprite.getTextureSize();
        // bounds[2] and bounds[3] are width and height; width 124 and text width 100 give x 12.
        // The coordinates are local because onDrawSelf translates to the view's origin.
        float x = (bounds[2] - textSize[0]) / 2.0f;
        float y = (bounds[3] - textSize[1]) / 2.0f;
        titleSprite.setBounds(x, y, textSize[0], textSize[1]);
        backgroundImage.setBounds(new RectF(0, 0, bounds[2], bounds[3]));
    }

    @Override
    public void onChildVisibilityChanged(GLView glView, boolean vis) {
        super.onChildVisibilityChanged(glView, vis);
        if (titleSprite == null || backgroundImage == null) {
            return;
        }

        titleSprite.setVisible(vis);
        backgroundImage.setEnabled(vis);
    }

    @Override
    public void onDrawSelf(GL10 gl) {
        if (titleSprite == null || backgroundImage == null) {
            return;
        }

        lockThread();
        super.onDrawSelf(gl);

        GLMatrixManager mm = GLMatrixManager.getInstance();
        mm.pushMatrix(gl);
        mm.translate(gl, getBounds().left, getBounds().top, 0);
        // Only the background is drawn inside this pushClip and popClip pair; the title is drawn
        // after popClip.
        GLDrawState.getInstance().pushClip(gl, null);
        backgroundImage.draw(gl);
        GLDrawState.getInstance().popClip(gl);
        titleSprite.draw(gl);
        mm.popMatrix(gl);

        unlockThread();
    }

    @Override
    public void recycle() {
        super.recycle();
        if (titleSprite == null || backgroundImage == null) {
            return;
        }

        titleSprite.recycle();
        backgroundImage.release();
        // Clearing the fields makes the null guards skip all work until setContent runs again.
        titleSprite = null;
        backgroundImage = null;
    }
}
