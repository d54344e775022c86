/*
 * Animates a rectangle between a start and an end rectangle, drawn either as a textured quad or as
 * a round-rect image. Call setRects first: createRoundRect takes its size from the start
 * rectangle. setWindowStateManager then registers the view for the manager's animation callbacks.
 * Start, update and end all go through applyState, which reads the manager's state and action to
 * choose alpha and overlay settings before moving the bounds with interpolate. drawMode, set by
 * setTexture or createRoundRect, decides which child gets bounds and is drawn; in None nothing is
 * drawn.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.drarivik.browser.tabswitch.MultiWindowStateManager;
import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLTexturedQuad;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.drarivik.browser.tabswitch.gl_draw.glview.ShadowGLView;

import javax.microedition.khronos.opengles.GL10;

/**
 * 动画矩形
 */
public class TabAnimView extends GLView implements MultiWindowStateManager.OnAnimatListener {
    public enum DrawMode {
        Texture, Rectangle, None
    }

    /**
     * Used only in Rectangle mode; its scale shrinks as the animation runs.
     */
    private ShadowGLView rectImage = new ShadowGLView();
    private GLTexturedQuad textureSprite = new GLTexturedQuad();
    private MultiWindowStateManager windowStateManager;
    private final RectF startRect = new RectF();
    private final RectF endRect = new RectF();
    /**
     * Only the SwitchModeOut branch reads this, to decide whether to show the overlay and fade the
     * texture.
     */
    private boolean shouldAnimate = true;
    private DrawMode drawMode = DrawMode.None;

    public void setRects(RectF startRect, RectF endRect) {
        this.startRect.set(startRect);
        this.endRect.set(endRect);
    }

    public void setWindowStateManager(MultiWindowStateManager windowStateManager) {
        this.windowStateManager = windowStateManager;
        // applyState dereferences the manager, so callbacks can only reach it after this
        // assignment.
        this.windowStateManager.addAnimatListener(this);
    }

    /**
     * 设置贴图
     *
     * @param bitmapTexture
     */
    public void setTexture(BitmapTexture bitmapTexture) {
        // The mode is set before the texture, so later setBounds and onDrawSelf calls go to
        // textureSprite.
        drawMode = DrawMode.Texture;
        textureSprite.setTexture(bitmapTexture, false);
    }

    @Override
    public void onChildVisibilityChanged(GLView parent, boolean visibility) {
        super.onChildVisibilityChanged(parent, visibility);
        // Visibility is passed on to both children whatever the draw mode, so a later mode switch
        // finds them in step.
        rectImage.setEnabled(visibility);
        textureSprite.setVisible(visibility);
    }

    /**
     * 设置圆角矩形
     */
    public void createRoundRect() {
        // The texture sprite is recycled first because Rectangle mode never draws it again.
        textureSprite.recycle();

        drawMode = DrawMode.Rectangle;
        // A 120x80 start rectangle gives an 80x80 bitmap; with corner radius 40 the rounded rect
        // fills it as a disk.
        int size = (int) Math.min(startRect.width(), startRect.height());
        Bitmap bitmap = null;
        if (drawMode == DrawMode.Rectangle) {
            try {
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(0xFFFFFFFF);
                paint.setStyle(Paint.Style.FILL);
                RectF rect = new RectF(0, 0, size, size);
                canvas.drawRoundRect(rect, size / 2.0f, size / 2.0f, paint);
            } catch (Exception | Error e) {
            }
        }

        // Any failure in the caught block above, including an IllegalArgumentException from
        // createBitmap for a size of zero, leaves the bitmap null and ends here.
        if (bitmap == null) {
            throw new RuntimeException();
        }

        BitmapTexture bitmapTexture = new BitmapTexture(bitmap);
        // size / 2 is integer division, so an 81-pixel side gives four values of 40.
        rectImage.setSource(bitmapTexture, new float[]{
                size / 2,
                size / 2,
                size / 2,
                size / 2,
        }, null, true);
        rectImage.setScale(1.0f);
    }

    private void interpolate(float t) {
        // Linear blend per edge: with start left 0, end left 100 and t 0.25, left is 25.
        float left = startRect.left * (1 - t) + endRect.left * t;
        float top = startRect.top * (1 - t) + endRect.top * t;
        float right = startRect.right * (1 - t) + endRect.right * t;
        float bottom = startRect.bottom * (1 - t) + endRect.bottom * t;

        if (drawMode == DrawMode.Rectangle) {
            // The scale eases out quadratically: t 0.5 gives 0.75 and t 1 gives 0.
            rectImage.setScale(1 - t * t);
        }

        // This overload takes a width and height, so right and bottom are converted here.
        setBounds(left, top, right - left, bottom - top);
    }

    /**
     * 设置是否动画.
     *
     * @param animate 是否动画
     */
    public void setAnimate(boolean animate) {
        shouldAnimate = animate;
    }

    @Override
    public void setBounds(RectF rect) {
        super.setBounds(rect);
        // Only the child for the current mode follows the view's bounds; in None only the base
        // bounds change.
        if (drawMode == DrawMode.Rectangle) {
            rectImage.setBounds(rect);
        } else if (drawMode == DrawMode.Texture) {
            textureSprite.setBounds(rect);
        }
    }

    @Override
    public void onDrawSelf(GL10 gl) {
        if (drawMode == DrawMode.Rectangle) {
            rectImage.draw(gl);
        } else if (drawMode == DrawMode.Texture) {
            textureSprite.draw(gl);
        }
    }

    @Override
    public void onAnimationStart(float time) {
        // Start and end pass the same value as both total and time.
        applyState(time, time);
    }

    @Override
    public void onAnimationUpdate(float total, float time) {
        applyState(total, time);
    }

    @Override
    public void onAnimationEnd(float time) {
        applyState(time, time);
    }

    private void applyState(float total, float time) {
        switch (windowStateManager.getState()) {
            case IncognitoModeSwitch:
                switch (windowStateManager.getAction()) {
                    case SwitchModeIn:
                        textureSprite.setAlpha(1.0f);
                        interpolate(time);
                        break;
                    case SwitchModeOut:
                        // Turning this off leaves the overlay and texture alpha untouched while
                        // the bounds still move.
                        if (shouldAnimate) {
                            getOverlay().setVisible(true);
                            getOverlay().setAlpha(1.0f);
                            textureSprite.setAlpha(time);
                        }
                        interpolate(time);
                        break;
                }
                break;
            case Createing:
                getOverlay().setVisible(false);
                rectImage.setAlpha(1.0f);
                interpolate(time);
                break;
            // Other states leave the bounds and alphas as they are.
            default:
                break;
        }
    }
}
