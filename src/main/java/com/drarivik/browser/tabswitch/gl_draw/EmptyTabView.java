/*
 * Draws a centred placeholder: an icon bitmap above a wrapped grey text label, both as textured
 * quads held by one GLView. layoutContent builds both textures, sizes the view with getContentSize
 * and centres it on the screen. onLayout then pins the icon to the top and the label to the bottom
 * of those bounds, relative to the view's origin. draw translates to that origin before drawing
 * the quads, and setProgress fades both quads together.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.data.TabSwitchBitmaps;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLTexturedQuad;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.telbenex.cc.R;

import javax.microedition.khronos.opengles.GL10;

public class EmptyTabView extends GLView {

    private Resources resources;

    private GLTexturedQuad image = new GLTexturedQuad();
    private GLTexturedQuad label = new GLTexturedQuad();

    public EmptyTabView(Resources resources) {
        super();
        this.resources = resources;
    }

    /**
     * Width is the wider of the two textures, and height stacks them with the c9 dimension as a
     * gap; e.g. an icon of 100x80 and a label of 300x40 with a gap of 16 give 300x136.
     */
    @Override
    public float[] getContentSize() {
        int[] imageSize = image.getTextureSize();
        int[] labelSize = label.getTextureSize();
        return new float[] {
                Math.max(imageSize[0], labelSize[0]),
                imageSize[1] + labelSize[1]
                        + resources.getDimension(R.dimen.c9) };
    }

    public void layoutContent() {
        if (image == null || label == null) {
            return;
        }
        // Textures are rebuilt on every call, so the label's wrap width follows the current
        // screenWidth.
        createViews();
        float[] contentSize = getContentSize();
        // Centres the content on the screen; e.g. a 1080x1920 screen and 300x136 content put the
        // origin at (390, 892).
        setBounds((screenWidth - contentSize[0]) / 2,
                (screenHeight - contentSize[1]) / 2, contentSize[0],
                contentSize[1]);
    }

    @Override
    public void onLayout(RectF bounds) {
        super.onLayout(bounds);
        int[] textureSize = image.getTextureSize();
        // Positions here are relative to the view's bounds, because draw translates by bounds.left
        // and bounds.top before drawing the quads.
        float imageX = (bounds.width() - (float) textureSize[0]) / 2;
        image.setBounds(imageX, 0,
                textureSize[0], textureSize[1]);

        textureSize = label.getTextureSize();
        float labelX = (bounds.width() - (float) textureSize[0]) / 2;
        // The label is pinned to the bottom edge, so any height the bounds have beyond the two
        // textures becomes the gap between them.
        float labelY = bounds.height() - textureSize[1];
        label.setBounds(labelX, labelY, textureSize[0],
                textureSize[1]);
    }

    @Override
    public void setProgress(float progress) {
        image.setAlpha(progress);
        label.setAlpha(progress);
    }

    @Override
    public void draw(GL10 gl) {
        lockThread();
        super.draw(gl);
        // The push and pop pair keeps this view's translation from carrying over to whatever is
        // drawn after it.
        GLMatrixManager.getInstance().pushMatrix(gl);
        GLMatrixManager.getInstance().translate(gl, getBounds().left,
                getBounds().top, 0);

        image.draw(gl);
        label.draw(gl);

        GLMatrixManager.getInstance().popMatrix(gl);
        unlockThread();
    }

    @Override
    public void recycle() {
        super.recycle();

        // Each quad is nulled after recycling, so a second recycle skips it, and layoutContent
        // returns early from then on.
        if (image != null) {
            image.recycle();
            image = null;
        }

        if (label != null) {
            label.recycle();
            label = null;
        }
    }

    @Override
    public void onChildVisibilityChanged(GLView v, boolean visible) {
        super.onChildVisibilityChanged(v, visible);

        // The quads are fields, not added as children, so the visibility change is copied to them
        // here.
        image.setVisible(visible);
        label.setVisible(visible);
    }

    private void createViews() {
        Bitmap bitmap = TabSwitchBitmaps.getInstance().getIconN5();
        BitmapTexture texture = new BitmapTexture(bitmap);
        image.setTexture(texture, false);

        String labelText = resources.getString(R.string.mb);
        texture = new BitmapTexture();
        // The label is grey text at the ah size, wrapped to the screen width less twice the c8
        // dimension; e.g. a 1080 screen with c8 of 24 gives 1032.
        texture.setText(labelText, 0xFF848484,
                resources.getDimension(R.dimen.ah), screenWidth
                        - 2 * resources.getDimension(R.dimen.c8),
                true);

        if (label != null) {
            label.setTexture(texture, true);
        }
    }

}
