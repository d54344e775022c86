/*
 * Draws one tab card in a tab-switcher list, with a framed screenshot, a small top-right image and
 * a title label. layout stores the card's bounds and, with a parent, places the card. In
 * perspective mode it moves the pivot below the parent and tilts the card by an angle that grows
 * with its horizontal distance from centre. It then lays out the frame, the corner image and,
 * through updateLayout, the label. onDrawSelf draws frame, content and image, while drawForeground
 * draws the label, blending through the shared FboResource when alpha is partial. setAlpha can
 * free every texture when the card is fully hidden.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.graphics.Rect;
import android.graphics.RectF;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.data.FboResource;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLCapabilities;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLTexturedQuad;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.drarivik.browser.tabswitch.gl_draw.glview.ShadowGLView;
import com.drarivik.browser.tabswitch.gl_draw.glview.TransformGLView;

import javax.microedition.khronos.opengles.GL10;

/**
 * 卡片
 */
public class TabCardView extends TransformGLView {
    /**
     * Copied in the constructor; baseSize[0] is the reference width that label sizes are scaled
     * against.
     */
    private int[] baseSize;
    private boolean perspectiveEnabled = true;
    private boolean scaleWithCenter = true;
    private boolean drawEnabled = true;
    /**
     * Layout bounds as given to layout, before perspective centring; the tilt angle and hit tests
     * read these.
     */
    private RectF bounds = new RectF();
    /**
     * Distance of the rotation pivot below the parent's bottom, and the divisor in the tilt angle.
     */
    private float radius = 0;
    private float alpha = 1;
    private float labelGap = 0;

    // 图片边框和图片
    private ShadowGLView imageFrame = new ShadowGLView();
    private GLTexturedQuad imageSprite = new GLTexturedQuad();

    // 页面标题
    private GLTexturedQuad labelSprite = new GLTexturedQuad();

    public TabCardView(Rect baseRect, int[] baseSize) {
        this.baseSize = baseSize.clone();
        setScaleMode(GLTexturedQuad.ScaleMode.FitXY);
    }

    /**
     * 在容器中布局
     *
     * @param bounds
     * @param animate
     */
    public void layout(RectF bounds, boolean animate) {
        // The bounds are stored even without a parent, so getTiltAngle and the hit tests work
        // before the card is attached.
        this.bounds.set(bounds);

        RectF toBound = new RectF(bounds);
        if (getParent() != null) {
            if (perspectiveEnabled) {
                RectF parentBounds = getParent().getBounds();
                setOffset(parentBounds.centerX(), parentBounds.bottom + radius);
                // The card is centred horizontally on the pivot at x 0; its horizontal place is
                // given by the tilt, not by a shift.
                toBound.set(-this.bounds.width() / 2f, this.bounds.top,
                        this.bounds.width() / 2f, this.bounds.bottom);
                setSize(new float[]{
                        parentBounds.width() / 2f, parentBounds.bottom
                });
            }
            setBounds(toBound);
            setRotation(getTiltAngle());

            imageFrame.setBounds(toBound);

            // The corner image keeps its texture size, anchored to the card's top-right corner;
            // hitTestTitle uses the same rectangle.
            int imageSize[] = imageSprite.getTextureSize();
            toBound.left = toBound.right - imageSize[0];
            toBound.bottom = toBound.top + imageSize[1];
            imageSprite.setBounds(toBound);

            updateLayout();
        }
    }

    public void setFlags(boolean drawEnabled, boolean scaleWithCenter) {
        this.drawEnabled = drawEnabled;
        this.scaleWithCenter = scaleWithCenter;
        // The label shows only when drawing is enabled and the card itself is visible.
        labelSprite.setVisible(this.drawEnabled && isVisible());
    }

    /**
     * 设置文字
     *
     * @param text
     * @param padding
     * @param width
     * @param height
     */
    public void setLabel(String text, float padding, float width, float height) {
        labelGap = padding;
        // The existing label texture is reused when present, so repeated calls redraw the text in
        // place.
        BitmapTexture tex = labelSprite.getTexture();
        if (tex == null) {
            tex = new BitmapTexture();
        }
        tex.setTextWithSize(text, -1, width, height);
        labelSprite.setTexture(tex, true);
    }

    /**
     * 释放资源
     */
    @Override
    public void recycle() {
        super.recycle();
        imageSprite.recycle();
        labelSprite.recycle();
        imageFrame.release();
    }

    /**
     * 设置可见性
     *
     * @param visibility
     */
    @Override
    public void onChildVisibilityChanged(GLView parent, boolean visibility) {
        super.onChildVisibilityChanged(parent, visibility);
        imageSprite.setVisible(visibility);
        // The label follows the card's own visibility and drawEnabled rather than the visibility
        // passed in.
        labelSprite.setVisible(drawEnabled && isVisible());
        imageFrame.setEnabled(visibility);
    }

    /**
     * 内容渲染
     *
     * @param gl GL对象
     */
    @Override
    public void onDrawSelf(GL10 gl) {
        if (!isVisible()) {
            return;
        }

        // Order sets the stacking: frame at the back, then base content, then the corner image on
        // top.
        imageFrame.draw(gl);
        super.onDrawSelf(gl);
        imageSprite.draw(gl);
    }

    /**
     * 绘制
     *
     * @param gl GL对象
     */
    @Override
    public void drawForeground(GL10 gl) {
        // A fully transparent card skips the lock and all drawing.
        if (!isVisible() || alpha == 0) {
            return;
        }
        lockThread();

        if (alpha != 1) {
            // Partial alpha is applied by drawing between bind and unbind on the shared
            // FboResource; at exactly 1 it is skipped.
            FboResource.getInstance().bind(gl, alpha);
        }
        super.drawForeground(gl);

        // Only the label is drawn between setRotateEven and restoreRotateEven, so the change does
        // not reach other drawing.
        setRotateEven(gl);
        labelSprite.draw(gl);
        restoreRotateEven(gl);

        if (alpha != 1) {
            FboResource.getInstance().unbind(gl);
        }
        unlockThread();
    }

    public float getTiltAngle() {
        if (!perspectiveEnabled) {
            return 0;
        } else {
            // The angle is asin(centerX / radius) in degrees, so centerX 100 and radius 200 give
            // 30; the ratio must stay within -1 to 1 for a real result.
            return (float) (Math.asin(bounds.centerX() / radius) * 180 / Math.PI);
        }
    }

    public RectF getBounds() {
        // A copy, so callers cannot change the stored layout bounds.
        return new RectF(bounds);
    }

    public void setImage(BitmapTexture texture) {
        setData(texture, false);
    }

    public void setImageTexture(BitmapTexture texture) {
        imageSprite.setTexture(texture, false);
    }

    public void setImageFrame(BitmapTexture texture, float[] margin, float[] padding) {
        // 背景
        imageFrame.setSource(texture, padding, margin, false);
    }

    public void setPerspectiveEnabled(boolean enabled) {
        if (perspectiveEnabled != enabled) {
            // The change takes effect at the next layout call.
            perspectiveEnabled = enabled;
        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // layout replaces this offset when perspective is on and the card has a parent.
        setOffset(0, this.radius);
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        // Without the capability flag, alpha 0 only stops drawing and keeps textures loaded.
        if (alpha == 0 && GLCapabilities.getInstance().shouldReleaseOnHide()) {
            getHelper().releaseTexture();
            getOverlay().releaseTexture();

            imageSprite.releaseTexture();
            labelSprite.releaseTexture();
            imageFrame.release();
        }
    }

    /**
     * 设置截图的透明度
     *
     * @param alpha
     */
    public void setImageAlpha(float alpha) {
        imageSprite.setAlpha(alpha);
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * 设置标题的透明度
     *
     * @param alpha
     */
    public void setLabelAlpha(float alpha) {
        labelSprite.setAlpha(alpha);
    }

    /**
     * 点击测试
     *
     * @param x
     * @param y
     * @return 是否点击在区域内
     */
    public boolean hitTestCard(float x, float y) {
        // Tests against the stored layout bounds, not the perspective-centred or rotated shape.
        return containsPoint(x, y, getBounds());
    }

    /**
     * 右上角图片区域点击测试
     *
     * @param x
     * @param y
     * @return
     */
    public boolean hitTestTitle(float x, float y) {
        int imageSize[] = imageSprite.getTextureSize();
        RectF rect = new RectF(getBounds());
        rect.left = rect.right - imageSize[0];
        rect.bottom = rect.top + imageSize[1];
        return containsPoint(x, y, rect);
    }

    private void updateLayout() {
        // Called only from layout after the parent check, so getParent here is not null.
        int[] labelSize = labelSprite.getTextureSize();

        // 依据比例缩放偏移量
        float scale = getParent().getWidth() / bounds.width();
        // When scaleWithCenter is off the label is centred on the pivot's x alone.
        float offsetX = scaleWithCenter ? scale * bounds.centerX() : 0;
        float[] size = getSize();
        // A card 540 wide with base width 1080 gives 0.5, so a 100x30 label becomes 50x15 and a
        // gap of 20 becomes 10.
        float scaleTemp = bounds.width() / (float) baseSize[0];
        float x1 = offsetX + size[0];
        float y1 = (bounds.top - labelGap * scaleTemp) + size[1];
        // Compound assignment on int elements truncates the scaled sizes to whole pixels.
        labelSize[0] *= scaleTemp;
        labelSize[1] *= scaleTemp;
        // The label is centred on x1 and sits with its bottom edge at y1, above the card's top by
        // the scaled gap.
        float x = x1 - labelSize[0] / 2;
        float y = y1 - labelSize[1];

        // 传入坐标
        labelSprite.setBounds(x, y, labelSize[0], labelSize[1]);
    }
}
