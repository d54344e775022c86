/*
 * Keeps eight textured quads (an icon, label, count and box on each side of a moving split) placed
 * and faded to match the state manager's animations and the user's gestures. Each animation
 * callback reads the state and action from MultiWindowStateManager, chooses a splitRatio that is
 * fixed at 0.2 or 0.8 or interpolated from the animation value, and passes the split x to
 * layoutItems, which computes every quad's bounds and alpha. Scrolls start a slide through the
 * controller and push progress into the state manager, whose update callbacks come back here.
 * setStateManager and setListener must run before any gesture or animation callback, because those
 * read both fields.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.tabswitch.MultiWindowStateManager;
import com.drarivik.browser.tabswitch.MultiWindowStateManager.AnimationAction;
import com.drarivik.browser.tabswitch.MultiWindowStateManager.MultiWindowState;
import com.drarivik.browser.tabswitch.MultiWindowStateManager.OnAnimatListener;
import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.data.TabSwitchBitmaps;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLTexturedQuad;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.telbenex.cc.R;

import javax.microedition.khronos.opengles.GL10;

import org.chromium.base.ThreadUtils;

/**
 * Bottom bar of the tab switcher, drawn in GL: a normal-tab side and an incognito side split at x
 * = width * splitRatio. It also listens to state-manager animations and turns horizontal gestures into
 * slide progress.
 */
public class TabSwitchView extends GLView implements OnAnimatListener {
    /**
     * Starts slides and receives updateTabState on the UI thread when a slide ends with the
     * manager's animating flag clear.
     */
    private MultiWindowController listener;
    private MultiWindowStateManager stateManager;
    /**
     * Count textures show these numbers, and a zero count is drawn from null text.
     */
    private int tabCount;
    private int incognitoTabCount;

    /**
     * Split position as a fraction of the width, kept between 0.2 and 0.8 by the code below. For
     * example, with width 1000 and splitRatio 0.8 the split sits at x = 800.
     */
    float splitRatio = 0.8f;
    /**
     * Last value pushed to the state manager by onScroll, never negative; endSlide starts its
     * finishing animation from it.
     */
    private float slideProgress = 0;
    /**
     * Value returned by listener.startSlideAnimation(); endSlide scales it by the remaining
     * progress to get the finishing animation's third argument, e.g. 400 at progress 0.25 gives
     * 300.
     */
    private long animStartTime = 0;
    /**
     * Kept within 0..1 by setScale and multiplied into both sides' alpha, so it fades the whole
     * bar during fold and enter or exit animations.
     */
    private float scale = 1;
    /**
     * True from the first accepted scroll of a drag until endSlide runs.
     */
    private boolean animating = false;

    private float textSize;
    private float rowHeight;
    private float margin;
    private float spacing;

    private GLTexturedQuad leftImage = new GLTexturedQuad();
    private GLTexturedQuad leftLabel = new GLTexturedQuad();
    private GLTexturedQuad leftCount = new GLTexturedQuad();
    private GLTexturedQuad leftBox = new GLTexturedQuad();

    private GLTexturedQuad rightImage = new GLTexturedQuad();
    private GLTexturedQuad rightLabel = new GLTexturedQuad();
    private GLTexturedQuad rightCount = new GLTexturedQuad();
    private GLTexturedQuad rightBox = new GLTexturedQuad();

    /**
     * Textures are built while both counts are still 0, so the count quads start empty until
     * setTabCount or setIncognitoTabCount is called.
     */
    public TabSwitchView(Context context) {
        initResources(context);
    }

    /**
     * Registers for animation callbacks; every callback dereferences stateManager.
     */
    public void setStateManager(MultiWindowStateManager stateManager) {
        this.stateManager = stateManager;
        stateManager.addAnimatListener(this);
    }

    public void setListener(MultiWindowController listener) {
        this.listener = listener;
    }

    private void initResources(Context context) {
        Resources resources = context.getResources();

        textSize = resources.getDimension(R.dimen.c3);
        rowHeight = resources.getDimension(R.dimen.c5);
        margin = resources.getDimension(R.dimen.c7);
        // 图标与文字之间的间距
        spacing = resources.getDimension(R.dimen.c6);

        // The split starts at 0.2 when isIncognitoMode() is true and at 0.8 otherwise.
        splitRatio = isIncognitoMode() ? 0.2f : 0.8f;

        String leftText = resources.getString(R.string.wd);
        String leftCountText = (tabCount == 0 ? null : Integer
                .toString(tabCount));
        String rightText = resources.getString(R.string.wc);
        String rightCountText = (incognitoTabCount == 0 ? null : Integer
                .toString(incognitoTabCount));

        BitmapTexture texture = new BitmapTexture();
        texture.setText(leftText, 0xFFFFFFFF, textSize, 0);
        leftLabel.setTexture(texture, true);

        texture = new BitmapTexture();
        texture.setText(rightText, 0xFFFFFFFF, textSize, 0);
        rightLabel.setTexture(texture, true);

        texture = new BitmapTexture();
        // A zero count is passed as null text.
        texture.setText(leftCountText, 0xFFFFFFFF, textSize, 0);
        leftCount.setTexture(texture, true);
        texture = new BitmapTexture();
        texture.setText(rightCountText, 0xFFFFFFFF, textSize, 0);
        rightCount.setTexture(texture, true);

        Bitmap bitmap;
        bitmap = TabSwitchBitmaps.getInstance().getIconPj();
        texture = new BitmapTexture(bitmap);
        leftImage.setTexture(texture, false);

        bitmap = TabSwitchBitmaps.getInstance().getIconPk();
        texture = new BitmapTexture(bitmap);
        rightImage.setTexture(texture, false);
    }

    /**
     * Turns a split x into bounds and alpha for all eight quads, doing nothing once recycle has
     * nulled them. leftRightRatio maps a split between 20% and 80% of the width onto 0..1; e.g.
     * width 1000 and slideX 800 give (800 - 200) / 600 = 1, and slideX 200 gives 0. At ratio 1 the
     * left side shows its label and the right side its count; at 0 it is the reverse.
     */
    private void layoutItems(float slideX) {
        float panelHeight = getPanelHeight();

        float leftRightRatio = (slideX - getWidth() * 0.2f)
                / (getWidth() * 0.6f);
        // At ratio 1 the left alpha is 1 and the right 0.5, and at ratio 0 they are 0.5 and 1,
        // each multiplied by scale.
        float leftAlpha = (0.5f + 0.5f * leftRightRatio) * scale;
        float rightAlpha = (1 - 0.5f * leftRightRatio) * scale;

        // 左边
        if (leftImage != null) {
            int[] leftImageSize = leftImage.getTextureSize();
            int[] leftLabelSize = leftLabel.getTextureSize();
            int[] leftCountSize = leftCount.getTextureSize();
            float leftImageOffsetX = 0;

            // ratioOneX centres icon plus label in the left 80% and ratioZeroX centres icon plus
            // count in the left 20%, and the icon x is blended between them; e.g. width 1000, icon
            // 40 and label 160 give ratioOneX = (800 - 40 - 160) / 2 = 300.
            float ratioOneX = (float) ((getWidth() * 0.8 - leftImageSize[0] - leftLabelSize[0]) / 2);
            float ratioZeroX = (float) ((getWidth() * 0.2 - leftImageSize[0] - leftCountSize[0]) / 2);

            leftImageOffsetX = ratioOneX * leftRightRatio + ratioZeroX * (1 - leftRightRatio);

            // The box stops half a margin short of the split and the right box starts half a
            // margin past it, so the boxes keep one margin apart at the split.
            RectF background = new RectF(0 + margin, panelHeight - rowHeight,
                    slideX - margin / 2, panelHeight);
            leftBox.setBounds(background);
            leftBox.setAlpha(leftAlpha);

            // Icons, labels and counts are centred vertically in the panel height, while the boxes
            // span only its bottom rowHeight.
            float imageOffsetY = (panelHeight - leftImageSize[1]) / 2.0f;
            leftImage.setBounds(leftImageOffsetX, imageOffsetY,
                    leftImageSize[0], leftImageSize[1]);
            leftImage.setAlpha(leftAlpha);

            float labelOffsetY = (panelHeight - leftLabelSize[1]) / 2.0f;
            // Label and count share the same x after the icon and spacing; their opposite alphas
            // show just one of them at each end of the ratio.
            leftLabel.setBounds(leftImageOffsetX + leftImageSize[0] + spacing,
                    labelOffsetY, leftLabelSize[0], leftLabelSize[1]);
            leftLabel.setAlpha(leftAlpha * leftRightRatio);

            float countOffsetY = (panelHeight - leftCountSize[1]) / 2.0f;
            leftCount.setBounds(leftImageOffsetX + leftImageSize[0] + spacing,
                    countOffsetY, leftCountSize[0], leftCountSize[1]);
            leftCount.setAlpha(leftAlpha * (1 - leftRightRatio));

            // 右边
            int[] rightImageSize = rightImage.getTextureSize();
            int[] rightLabelSize = rightLabel.getTextureSize();
            int[] rightCountSize = rightCount.getTextureSize();
            float rightImageOffsetX = 0;

            // At ratio 1 the right icon, spacing and count are centred in the right 20%; e.g.
            // width 1000, count 20, icon 40 and spacing 10 give 800 + (200 - 20 - 40 - 10) / 2 =
            // 865. With no incognito tabs the count width counts as 0, and at ratio 0 icon,
            // spacing and label are centred in the right 80%.
            ratioOneX = getWidth() * 0.8f + (getWidth() * 0.2f - rightCountSize[0]
                    - rightImageSize[0] - spacing) / 2;

            if (incognitoTabCount == 0) {
                ratioOneX = getWidth() * 0.8f + (getWidth() * 0.2f - 0 - rightImageSize[0] - spacing) / 2;

            } 

            ratioZeroX = getWidth() * 0.2f + (getWidth() * 0.8f - rightLabelSize[0]
                    - rightImageSize[0] - spacing) / 2;

            rightImageOffsetX = ratioOneX * leftRightRatio + ratioZeroX * (1 - leftRightRatio);

            background = new RectF(margin / 2 + slideX,
                    panelHeight - rowHeight, getWidth() - margin, panelHeight);
            rightBox.setBounds(background);
            rightBox.setAlpha(rightAlpha);

            imageOffsetY = (panelHeight - rightImageSize[1]) / 2.0f;
            rightImage.setBounds(rightImageOffsetX, imageOffsetY,
                    rightImageSize[0], rightImageSize[1]);
            rightImage.setAlpha(rightAlpha);

            labelOffsetY = (panelHeight - rightLabelSize[1]) / 2.0f;
            rightLabel.setBounds(rightImageOffsetX + rightImageSize[0]
                    + spacing, labelOffsetY, rightLabelSize[0],
                    rightLabelSize[1]);
            rightLabel.setAlpha(rightAlpha * (1 - leftRightRatio));

            countOffsetY = (panelHeight - rightCountSize[1]) / 2.0f;
            rightCount
                    .setBounds(rightImageOffsetX + rightImageSize[0] + spacing,
                            countOffsetY, rightCountSize[0], rightCountSize[1]);
            rightCount.setAlpha(rightAlpha * leftRightRatio);
        }
    }

    /**
     * Returns MultiWindowController.isNormalTabMode() unchanged; every split choice in this class
     * branches on this value.
     */
    private boolean isIncognitoMode() {
        return MultiWindowController.isNormalTabMode();
    }

    /**
     * Only the texture changes and a render is requested; positions that depend on the count's
     * size are not recomputed until the next layoutItems call.
     */
    public void setTabCount(int count) {
        tabCount = count;

        BitmapTexture texture = new BitmapTexture();
        texture.setText((tabCount == 0 ? null : Integer.toString(tabCount)),
                0xFFFFFFFF, textSize, 0);
        leftCount.setTexture(texture, true);

        requestRender();
    }

    /**
     * Besides the texture, incognitoTabCount also decides whether layoutItems reserves count width
     * on the right side.
     */
    public void setIncognitoTabCount(int count) {
        incognitoTabCount = count;

        BitmapTexture texture = new BitmapTexture();
        texture.setText((incognitoTabCount == 0 ? null : Integer
                .toString(incognitoTabCount)), 0xFFFFFFFF, textSize, 0);
        rightCount.setTexture(texture, true);

        requestRender();
    }

    @Override
    public void draw(GL10 gl) {
        lockThread();
        super.draw(gl);

        GLMatrixManager.getInstance().pushMatrix(gl);
        // Bounds set by layoutItems are relative to this view, hence the translation by its
        // top-left corner inside a push and pop pair.
        GLMatrixManager.getInstance().translate(gl, getBounds().left, getBounds().top, 0);

        leftImage.draw(gl);
        leftLabel.draw(gl);
        leftCount.draw(gl);
        leftBox.draw(gl);

        rightImage.draw(gl);
        rightLabel.draw(gl);
        rightCount.draw(gl);
        rightBox.draw(gl);

        GLMatrixManager.getInstance().popMatrix(gl);
        unlockThread();
    }

    @Override
    public void onChildVisibilityChanged(GLView v, boolean visible) {
        super.onChildVisibilityChanged(v, visible);

        // The quads are fields rather than children, so the visibility change is forwarded to each
        // one here.
        leftImage.setVisible(visible);
        leftLabel.setVisible(visible);
        leftCount.setVisible(visible);
        leftBox.setVisible(visible);

        rightImage.setVisible(visible);
        rightLabel.setVisible(visible);
        rightCount.setVisible(visible);
        rightBox.setVisible(visible);
    }

    @Override
    public void recycle() {
        super.recycle();

        // Every quad is recycled and then nulled, so a second recycle reaches only
        // super.recycle(), and layoutItems skips its work afterwards.
        if (leftImage != null)
            leftImage.recycle();
        if (leftLabel != null)
            leftLabel.recycle();
        if (leftCount != null)
            leftCount.recycle();
        if (leftBox != null)
            leftBox.recycle();
        if (rightImage != null)
            rightImage.recycle();
        if (rightLabel != null)
            rightLabel.recycle();
        if (rightCount != null)
            rightCount.recycle();
        if (rightBox != null)
            rightBox.recycle();

        leftImage = null;
        leftLabel = null;
        leftCount = null;
        leftBox = null;
        rightImage = null;
        rightLabel = null;
        rightCount = null;
        rightBox = null;
    }

    /**
     * Without quickly, this does nothing unless a drag is active. quickly clears the manager's
     * animating flag; otherwise the flag is set when slideProgress is at most 0.5. A set flag
     * animates back to 0 and a clear one to 1, over (1 - slideProgress) times animStartTime cast
     * to int.
     */
    private void endSlide(boolean quickly) {
        if (!animating && !quickly)
            return;

        // 快速完成左右切换动画
        stateManager
                .setAnimating(quickly ? false : slideProgress <= 0.5f ? true
                        : false);

        stateManager.startAnimation(slideProgress, stateManager.isAnimating() ? 0
                : 1, (int) ((1 - slideProgress) * (float) animStartTime));

        // Cleared after the hand-off, so the next accepted scroll starts a new slide.
        animating = false;
    }

    @Override
    public void onAnimationStart(float progress) {
        MultiWindowState state = stateManager.getState();
        AnimationAction action = stateManager.getAction();

        switch (state) {
        case Init:
            switch (action) {
            case Entering:
            case Exiting:
                splitRatio = isIncognitoMode() ? 0.2f : 0.8f;
                break;
            default:
                break;
            }
            break;
        case Sliding:
            // With no active drag, the slide starts from the far end: 0.8 when isIncognitoMode()
            // is true and 0.2 otherwise. During a drag, slideProgress 0.5 gives a split of 0.5
            // under either formula.
            splitRatio = isIncognitoMode() ? 0.8f : 0.2f;
            if (animating) {
                if (isIncognitoMode()) {
                    // During a drag, splitRatio follows slideProgress linearly, from 0.8 to 0.2 or from
                    // 0.2 to 0.8.
                    splitRatio = 0.8f - slideProgress * 0.6f;
                } else {
                    splitRatio = 0.2f + slideProgress * 0.6f;
                }
            }
            break;
        case IncognitoModeSwitch:
            switch (action) {
            case SwitchModeIn:
                // Restoring full scale makes a bar that was folded away fully opaque again before
                // the switch.
                setScale(1.0f);
                splitRatio = isIncognitoMode() ? 0.8f : 0.2f;
                break;
            case ModeSwitching:
                splitRatio = isIncognitoMode() ? 0.8f : 0.2f;
                break;
            case SwitchModeOut:
                splitRatio = isIncognitoMode() ? 0.2f : 0.8f;
                break;
            }
            break;
        default:
            break;
        }

        // Every branch, including the default ones, re-lays out from the current splitRatio.
        layoutItems(getWidth() * splitRatio);
    }

    /**
     * Applies one animation step using t; progress is not read. Init and Folded actions move and
     * fade the bar, Sliding and ModeSwitching move the split, and states outside those handled
     * here skip the relayout.
     */
    @Override
    public void onAnimationUpdate(float progress, float t) {
        boolean shouldRelayout = true;

        MultiWindowState state = stateManager.getState();
        AnimationAction action = stateManager.getAction();
        switch (state) {
        case Init:
            switch (action) {
            case Entering:
            case Exiting:
                setScale(t);
                // The bar rises by the panel height as t falls; e.g. panel 120 and t 0.25 give top
                // -90 and scale 0.25.
                setTopPosition(getPanelHeight() * (t - 1));
                break;
            default:
                shouldRelayout = false;
                break;
            }
            break;
        case Folded:
            switch (action) {
            case Folding:
            case Unfolding:
            case FlingY:
                // FlingY replaces t with the manager's current velocity; setScale clamps it to
                // 0..1, but the top position uses it unclamped.
                if (action == AnimationAction.FlingY)
                    t = stateManager.getCurrentVelocity();
                setScale(t);
                setTopPosition(getPanelHeight() * (t - 1));
                break;
            default:
                shouldRelayout = false;
                break;
            }
            break;
        case Sliding:
            // t of 0 gives the starting split and 1 the opposite end; e.g. t 0.25 gives 0.65 when
            // isIncognitoMode() is true and 0.35 otherwise.
            splitRatio = isIncognitoMode() ? 0.8f - t * 0.6f : 0.2f + t * 0.6f;
            break;
        case IncognitoModeSwitch:
            switch (action) {
            case SwitchModeIn:
                splitRatio = isIncognitoMode() ? 0.8f : 0.2f;
                break;
            case ModeSwitching:
                splitRatio = isIncognitoMode() ? 0.8f - t * 0.6f : 0.2f + t * 0.6f;
                break;
            case SwitchModeOut:
                splitRatio = isIncognitoMode() ? 0.2f : 0.8f;
                break;
            }
            break;

        default:
            shouldRelayout = false;
            break;
        }

        if (shouldRelayout)
            layoutItems(getWidth() * splitRatio);
    }

    /**
     * Snaps the bar to its final layout for the finished animation and requests a render; range is
     * not read.
     */
    @Override
    public void onAnimationEnd(float range) {
        boolean shuoldRelayout = true;

        MultiWindowState state = stateManager.getState();
        AnimationAction action = stateManager.getAction();
        switch (state) {
        case Init:
            switch (action) {
            case Entering:
                // Entering ends fully shown at the top, while Exiting and Folding end with scale
                // 0, raised by the full panel height.
                setScale(1);
                setTopPosition(0);
                break;
            case Exiting:
                setScale(0);
                setTopPosition(-getPanelHeight());
                break;
            default:
                shuoldRelayout = false;
                break;
            }
            break;
        case Folded:
            switch (action) {
            case Folding:
                setScale(0);
                setTopPosition(-getPanelHeight());
                break;
            case Unfolding:
                setScale(1);
                setTopPosition(0);
                break;
            case FlingY:
                setScale(1);
                setTopPosition(0);
                break;
            default:
                shuoldRelayout = false;
                break;
            }
            break;
        case Sliding:
            // A slide ends at 0.2 when isIncognitoMode() is true and at 0.8 otherwise, the reverse
            // of where onAnimationStart puts it when no drag is active.
            splitRatio = isIncognitoMode() ? 0.2f : 0.8f;

            // A clear animating flag is the case where endSlide animated toward 1; only then is
            // updateTabState posted to the UI thread through ThreadUtils, and both branches
            // relayout.
            if (!stateManager.isAnimating()) {
                shuoldRelayout = true;
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.updateTabState();
                    }
                });
            } else {
                shuoldRelayout = true;
            }
            break;
        case IncognitoModeSwitch:
            switch (action) {
            case SwitchModeIn:
                splitRatio = isIncognitoMode() ? 0.8f : 0.2f;
                break;
            case ModeSwitching:
                splitRatio = isIncognitoMode() ? 0.2f : 0.8f;
                break;
            case SwitchModeOut:
                // SwitchModeOut ends at the same split it started from: 0.2 when isIncognitoMode()
                // is true and 0.8 otherwise.
                splitRatio = !isIncognitoMode() ? 0.8f : 0.2f;
                break;
            }
            break;
        default:
            shuoldRelayout = false;
            break;
        }

        if (shuoldRelayout) {
            layoutItems(getWidth() * splitRatio);
            requestRender();
        }
    }

    /**
     * Acts only when idle in Normal or while Sliding. When idle, only a tap on the narrow side
     * starts a slide: x at most 20% of the width when isIncognitoMode() is true, or at least 80%
     * otherwise. For example, with width 1000 and isIncognitoMode() true, x 150 starts a slide and
     * x 300 does nothing. While Sliding, a tap finishes the drag through endSlide(false).
     */
    @Override
    public boolean onSingleTap(float x, float y) {
        AnimationAction action = stateManager.getAction();
        MultiWindowState state = stateManager.getState();

        if ((state == MultiWindowState.Normal && action == AnimationAction.None)
                || state == MultiWindowState.Sliding) {

            if (state == MultiWindowState.Normal && action == AnimationAction.None) {
                // 只响应另一侧区域的点击
                if (isIncognitoMode() && (x > getWidth() * 0.2f)) {
                    return true;
                }
                if (!isIncognitoMode() && (x < getWidth() * 0.8f)) {
                    return true;
                }

                listener.startSlideIn();
            } else if (state == MultiWindowState.Sliding) {
                endSlide(false);
            }
        }

        // 捕获所有输入，不能传递给tab
        return true;
    }

    /**
     * Drag distance is divided by 60% of the width and clamped to -1..1, and clamping also zeroes
     * the velocity; e.g. width 1000 and a drag of 300 give 0.5, while a drag of 900 gives 1.
     */
    @Override
    public boolean onScroll(float x1, float y1, float x2, float y2, float xVelocity,
            float yVelocity) {
        float range = 0;
        float t = (x2 - x1) / (getWidth() * 0.6f);
        if (t > 1) {
            range = 1;
            xVelocity = 0;
        } else if (t < -1) {
            range = -1;
            xVelocity = 0;
        } else {
            range = t;
        }

        // The first scroll that passes the direction check starts the slide: it takes the duration
        // base from the controller, stops any running animation and announces a start at progress
        // 0.
        if (!animating) {
            if ((range > 0 && !isIncognitoMode())
                    || (range < 0 && isIncognitoMode())) {
                return true;
            }

            animating = true;
            animStartTime = listener.startSlideAnimation();
            stateManager.stopAnimation();
            stateManager.notifyAnimationStart(0);
        }

        boolean finished = false;
        if (range > 0) {
            finished = isIncognitoMode();
        } else if (range < 0) {
            finished = !isIncognitoMode();
        }
        if (finished) {
            return true;
        }

        // Five updates step from range by up to 2 × velocity / width, folding negatives to
        // positive; e.g. range 0.5, velocity 100 and width 1000 give step 0.2 and values 0.54
        // through 0.70. The last value stays in slideProgress.
        float step = xVelocity / getWidth() * 2;
        for (int i = 0; i < 5; ++i) {
            slideProgress = range + step * (i + 1) / 5;
            if (slideProgress < 0) {
                slideProgress = -slideProgress;
            }
            stateManager.notifyAnimationUpdate(slideProgress);
        }

        return true;
    }

    /**
     * Only flings of at least 300 in magnitude can finish a slide, rightward ones only when
     * splitRatio is at most 0.5 and leftward ones only when it is at least 0.5. Rejected flings
     * return true; an accepted one calls endSlide(true) and returns false.
     */
    @Override
    public boolean onFling(float x1, float y1, float x2, float y2, float xVelocity,
            float yVelocity) {
        if (Math.abs(xVelocity) < 300.f
                || (xVelocity > 0 && splitRatio > 0.5f)
                || (xVelocity < 0 && splitRatio < 0.5f)) {
            return true;
        }

        endSlide(true);
        return false;
    }

    /**
     * The base class handles the down event first; the gesture is claimed only in the Normal
     * state.
     */
    @Override
    public boolean onDown(float x, float y) {
        super.onDown(x, y);
        return stateManager.getState() == MultiWindowState.Normal;
    }

    private void setScale(float scale) {
        this.scale = Math.max(0, Math.min(1, scale));
    }

    /**
     * Two thirds of the view's height, e.g. 120 for a height of 180; layoutItems centres quads in
     * it, and the fold and enter animations move the bar by this distance.
     */
    private float getPanelHeight() {
        return getHeight() * 2 / 3.0f;
    }
}
