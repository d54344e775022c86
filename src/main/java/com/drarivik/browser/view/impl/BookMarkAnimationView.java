/*
 * Plays a fold animation of a bookmark snapshot in several steps. setupBookmarkImage splits the
 * bitmap into left and right halves shown side by side. playAnimation then runs a chain of steps
 * linked through animator end listeners: both halves shrink, and the left half folds over the
 * right. The halves are then replaced by two stacked images, one of which flips about the edge
 * they share, and the remaining image shrinks while it travels along a curved path. The listener
 * hears onAnimationStarted at the start and onAnimationFinished only after the views are reset.
 */
package com.drarivik.browser.view.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.drarivik.browser.utils.BrowserLog;
import com.telbenex.cc.R;

import org.chromium.base.ApiCompatibilityUtils;

public class BookMarkAnimationView extends ViewGroup {

    /**
     * These halves are cut from the snapshot; this view owns them and recycles them when it is
     * detached from the window.
     */
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView bottomImage;
    private ImageView topImage;

    /**
     * offsetX is negative and offsetY is positive (see updateOffsets), so the fold slides the
     * halves left and the stacked images down.
     */
    private int offsetX = 0, offsetY = 0;
    private int bitmapWidth = 0, bitmapHeight = 0;
    private int topMargin;

    private LinearInterpolator interpolator = new LinearInterpolator();
    private float density = 1.0f;

    /**
     * Only compared with 3 in animateButton, where it picks the final vertical offset of the
     * travelling image.
     */
    private int type;

    public static interface BookMarkAnimationViewListener {
        void onAnimationStarted();

        void onAnimationFinished();
    }

    private BookMarkAnimationViewListener listener;

    /**
     * Builds the four children in a fixed index order (left, right, bottom, top), which
     * getChildDrawingOrder relies on; the stacked pair stays GONE until the fold reaches it.
     */
    public BookMarkAnimationView(Context context, int type) {
        super(context);

        this.type = type;

        leftImage = new ImageView(context);
        rightImage = new ImageView(context);
        bottomImage = new ImageView(context);
        bottomImage.setBackgroundResource(R.drawable.d0);
        bottomImage.setVisibility(GONE);

        topImage = new ImageView(context);
        topImage.setScaleType(ImageView.ScaleType.CENTER);
        topImage.setBackgroundResource(R.drawable.cx);
        topImage.setVisibility(GONE);

        addView(leftImage);
        addView(rightImage);
        addView(bottomImage);
        addView(topImage);
        density = context.getResources().getDisplayMetrics().density;
        // Needed so that getChildDrawingOrder is consulted when the children are drawn.
        setChildrenDrawingOrderEnabled(true);
        topMargin = context.getResources().getDimensionPixelSize(R.dimen.ab);
    }

    public BookMarkAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Only starts the first step, and the rest run from end listeners, so the bookmark image must
     * already be set up and the view laid out.
     */
    public void playAnimation() {
        shrinkHalves();
        if (null != listener) {
            listener.onAnimationStarted();
        }
    }

    /**
     * The caller gives up origin: it is recycled here once the halves are cut, so it must not be
     * drawn afterwards.
     */
    public void setupBookmarkImage(Bitmap origin) {
        int w = origin.getWidth();
        int h = origin.getHeight();

        bitmapWidth = w;
        bitmapHeight = h;

        try {
            // Both halves are w / 2 wide, so for an odd width the last column is dropped; w = 301
            // gives halves over columns 0–149 and 150–299. A width below 2 gives zero-width
            // halves, which createBitmap rejects, and the catch then shows plain gray halves.
            leftBitmap = Bitmap.createBitmap(origin, 0, 0, w / 2, h);
            rightBitmap = Bitmap.createBitmap(origin, w / 2, 0, w / 2, h);
            ApiCompatibilityUtils.setBackgroundForView(leftImage, new BitmapDrawable(leftBitmap));
            ApiCompatibilityUtils.setBackgroundForView(rightImage, new BitmapDrawable(rightBitmap));
        } catch (Throwable t) {
            leftImage.setBackgroundColor(Color.GRAY);
            rightImage.setBackgroundColor(Color.GRAY);
        }

        if (null != origin && !origin.isRecycled()) {
            origin.recycle();
        }

        // Pivots come from the children's current sizes, which are zero before the first layout,
        // so onLayout recomputes them.
        updatePivots(w, h);
        updateOffsets(w, h);
    }

    private void updatePivots(int w, int h) {
        // The left half turns about its right edge and the right half about its left edge, so they
        // fold at their seam; the stacked pair turn about the edge where they meet.
        leftImage.setPivotX(leftImage.getWidth());
        leftImage.setPivotY(leftImage.getHeight() / 2);
        rightImage.setPivotX(0);
        rightImage.setPivotY(rightImage.getHeight() / 2);
        bottomImage.setPivotX(bottomImage.getWidth() / 2);
        bottomImage.setPivotY(bottomImage.getHeight());
        topImage.setPivotX(topImage.getWidth() / 2);
        topImage.setPivotY(0);
    }

    private void updateOffsets(int w, int h) {
        // Integer division runs before the 0.7 factor: w = 400 and h = 600 give -400 / 4 = -100,
        // times 0.7 = -70 for offsetX, and 600 / 4 = 150, times 0.7 = 105 for offsetY.
        offsetX = (int) (-w / 4 * 0.7f);
        offsetY = (int) (h / 4 * 0.7f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (null != leftBitmap && !leftBitmap.isRecycled()) {
            leftBitmap.recycle();
        }

        if (null != rightBitmap && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
        }
    }

    /**
     * Runs when the last step ends: it undoes the scale, translation, rotation and tint the steps
     * applied, hides all four children and restores the top image's starting background, so the
     * next play starts from the same state.
     */
    private void resetViews() {
        leftImage.setVisibility(INVISIBLE);
        leftImage.setScaleX(1);
        leftImage.setScaleY(1);
        leftImage.setTranslationX(0);
        leftImage.setRotationY(0);
        leftImage.setColorFilter(null);

        rightImage.setVisibility(INVISIBLE);
        rightImage.setScaleX(1);
        rightImage.setScaleY(1);
        rightImage.setTranslationX(0);

        bottomImage.setVisibility(INVISIBLE);
        bottomImage.setScaleX(1);
        bottomImage.setScaleY(1);
        bottomImage.setTranslationX(0);
        bottomImage.setTranslationY(0);

        topImage.setVisibility(INVISIBLE);
        topImage.setScaleX(1);
        topImage.setScaleY(1);
        topImage.setRotationX(0);
        topImage.setRotationY(0);
        topImage.setColorFilter(null);
        topImage.setTranslationX(0);
        topImage.setTranslationY(0);
        topImage.setImageDrawable(null);
        topImage.setBackgroundResource(R.drawable.cx);
    }

    /**
     * Takes the view's current camera distance on API 16 and above when it is positive, otherwise
     * 1280 px per density unit, and scales it; a larger distance softens the perspective of the
     * 3-D rotations. With density 2 the fallback gives 2560 × 4 = 10240.
     */
    private void applyCameraDistance(View view, float multiplier) {
        float distance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && view.getCameraDistance() > 0 ? view.getCameraDistance()
                : (1280f * density);
        view.setCameraDistance(distance * multiplier);
    }

    private void shrinkHalves() {
        leftImage.setVisibility(VISIBLE);
        rightImage.setVisibility(VISIBLE);

        // animate() returns one animator per view, and that animator keeps its listener across
        // later animations, which is why later steps replace or clear the listeners they inherit.
        ViewPropertyAnimator leftAnim = leftImage.animate();
        leftAnim.setInterpolator(interpolator);
        leftAnim.scaleX(0.7f);
        leftAnim.scaleY(0.7f);
        leftAnim.setDuration(300);
        // Only the left half carries the listener; both halves run the same 300 ms, so one
        // callback is enough to start the next step.
        leftAnim.setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                flipLeftHalf();
            }
        });

        ViewPropertyAnimator rightAnim = rightImage.animate();
        rightAnim.setInterpolator(interpolator);
        rightAnim.scaleX(0.7f);
        rightAnim.scaleY(0.7f);
        rightAnim.setDuration(300);

        leftAnim.start();
        rightAnim.start();
    }

    private void flipLeftHalf() {
        // Runs in two 150 ms legs: the left half turns to 90° while both halves slide half the
        // offset, then its face is swapped and it goes on to 180° while both reach the full
        // offset.
        applyCameraDistance(leftImage, 4.0f);

        ViewPropertyAnimator leftAnim = leftImage.animate();
        leftAnim.setInterpolator(interpolator);
        leftAnim.translationX(offsetX / 2);
        leftAnim.rotationY(90.0f);
        leftAnim.setDuration(150);
        leftAnim.setListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                // Darkens the left half by 30 on each color channel as it starts to turn.
                applyColorOffset(leftImage, -30);
            }

            public void onAnimationEnd(Animator animation) {
                // Swapped at 90°, when the view is edge-on, so the change of face is not seen.
                leftImage
                        .setBackgroundResource(R.drawable.cy);

                ViewPropertyAnimator leftCloseAnim = leftImage.animate();
                // The shared animator would otherwise keep this listener and run this callback
                // again when the closing leg ends.
                leftCloseAnim.setListener(null);
                leftCloseAnim.cancel();
                leftCloseAnim.setInterpolator(interpolator);
                leftCloseAnim.translationX(offsetX);
                leftCloseAnim.rotationY(180.0f);
                leftCloseAnim.setDuration(150);

                ViewPropertyAnimator rightCloseAnim = rightImage.animate();
                // The right half's end listener drives the next step, while the left leg has none;
                // both legs last 150 ms.
                rightCloseAnim.cancel();
                rightCloseAnim
                        .setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                flipBottomHalf();
                            }
                        });
                rightCloseAnim.setInterpolator(interpolator);
                rightCloseAnim.translationX(offsetX);
                rightCloseAnim.setDuration(150);

                leftCloseAnim.start();
                rightCloseAnim.start();
            }
        });

        ViewPropertyAnimator rightAnim = rightImage.animate();
        rightAnim.setInterpolator(interpolator);
        rightAnim.translationX(offsetX / 2);
        rightAnim.setDuration(150);

        leftAnim.start();
        rightAnim.start();
    }

    private void flipBottomHalf() {
        // Hides the halves and removes the listener still attached to the right half's animator,
        // which would otherwise call flipBottomHalf again when that view next finishes an
        // animation, such as in the next play's shrink step.
        leftImage.setVisibility(INVISIBLE);
        rightImage.setVisibility(INVISIBLE);
        leftImage.animate().setListener(null);
        rightImage.animate().setListener(null);

        // The stacked pair start at 0.7 to match the size the halves shrank to.
        bottomImage.setScaleX(0.7f);
        bottomImage.setScaleY(0.7f);
        topImage.setScaleX(0.7f);
        topImage.setScaleY(0.7f);
        bottomImage.setVisibility(VISIBLE);
        topImage.setVisibility(VISIBLE);

        applyCameraDistance(topImage, 4.0f);

        // Follows the same two-leg pattern as flipLeftHalf, turning the top image about the X axis
        // and moving both images down by offsetY in two halves.
        ViewPropertyAnimator topAnim = topImage.animate();
        topAnim.setInterpolator(interpolator);
        topAnim.translationY(offsetY / 2);
        topAnim.rotationX(90.0f);
        topAnim.setDuration(150);
        topAnim.setListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                applyColorOffset(topImage, -30);
            }

            public void onAnimationEnd(Animator animation) {
                // At 90° the top image is edge-on, so its image and background are changed here
                // without the switch being seen.
                topImage.setImageResource(R.drawable.h6);
                topImage
                        .setBackgroundResource(R.drawable.cz);
                topImage.setRotationY(180);
                ViewPropertyAnimator topAnim = topImage.animate();
                topAnim.setListener(null);
                topAnim.cancel();
                topAnim.setInterpolator(interpolator);
                topAnim.translationY(offsetY);
                topAnim.rotationX(180.0f);
                topAnim.setDuration(150);

                ViewPropertyAnimator bottomAnim = bottomImage.animate();
                bottomAnim.cancel();
                // The bottom image carries the listener that starts the final step once both 150
                // ms legs have ended.
                bottomAnim.setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        finishFlipTopHalf();
                    }
                });
                bottomAnim.setInterpolator(interpolator);
                bottomAnim.translationY(offsetY);
                bottomAnim.setDuration(150);

                topAnim.start();
                bottomAnim.start();
            }
        });

        ViewPropertyAnimator bottomAnim = bottomImage.animate();
        bottomAnim.cancel();
        bottomAnim.setInterpolator(interpolator);
        bottomAnim.translationY(offsetY / 2);
        bottomAnim.setDuration(150);

        topAnim.start();
        bottomAnim.start();
    }

    private void finishFlipTopHalf() {
        // From here only the top image is shown; clearing the bottom animator's listener keeps
        // finishFlipTopHalf from running again on that view's next animation.
        bottomImage.setVisibility(INVISIBLE);
        topImage.setVisibility(VISIBLE);
        bottomImage.animate().setListener(null);

        final ViewPropertyAnimator topAnim = topImage.animate();
        topAnim.cancel();
        // The end listener clears itself and resets the views before it reports
        // onAnimationFinished, so the listener sees the reset state.
        topAnim.setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                topAnim.setListener(null);
                resetViews();
                if (null != listener) {
                    listener.onAnimationFinished();
                }
            }
        });
        topAnim.setDuration(300);
        // Shrinks to 8% over 300 ms while animateButton moves the same view along its path over
        // the same 300 ms.
        topAnim.scaleX(0.08f);
        topAnim.scaleY(0.08f);
        topAnim.start();

        animateButton();
    }

    private void animateButton() {
        float originX = 0;
        float originY = 0;

        PathBuilder pb = new PathBuilder();
        pb.lineTo(originX, offsetY);
        // bitmapHeight / 2 is integer division before widening to float. For example, bitmapHeight
        // 600 and density 2 give 300 + 30 = 330 for any type other than 3, and 300 − 20 = 280 for
        // type 3.
        float yOffset = bitmapHeight / 2;
        if (type != 3) {
            yOffset += 15 * density;
        }
        else {
            yOffset -= 10 * density;
        }

        // The curve ends at (0, yOffset), with control points 100 px above the origin and above
        // the end, such as (0, -100) and (0, 230) for yOffset 330.
        pb.cubicTo(originX, originY - 100, originX, originY + yOffset - 100,
                originX, originY + yOffset);
        // ObjectAnimator resolves the property name buttonLoc to setButtonLoc and calls it with
        // each point that BezierEvaluator produces from the path's points.
        ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc",
                new BezierEvaluator(), pb.getPoints().toArray());
        anim.setInterpolator(interpolator);
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Applies each animated point to the top image as a translation, replacing the offsetY
     * translation the fold left on it.
     */
    public void setButtonLoc(PathPoint newPoint) {
        topImage.setTranslationX(newPoint.x);
        topImage.setTranslationY(newPoint.y);
        BrowserLog.debug("BookMarkAnimationView", "button x "+newPoint.x+" button y "+newPoint.y);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Swaps the first two children, so the right half (index 1) draws first and the left half
        // draws over it while folding across; later indices keep their order, so the stacked
        // images draw above both halves.
        if (i == 0) {
            return 1;
        } else if (i == 1) {
            return 0;
        } else {
            return i;
        }
    }

    private void applyColorOffset(ImageView view, int offset) {
        // The 4×5 matrix keeps each channel and adds offset to red, green and blue, leaving alpha
        // untouched; with -30 a pixel of (200, 200, 200) becomes (170, 170, 170).
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[] { 1, 0, 0, 0, offset, 0, 1, 0, 0, offset,
                0, 0, 1, 0, offset, 0, 0, 0, 1, 0 });
        view.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    public void setBookMarkAnimationViewListener(
            BookMarkAnimationViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With w = 400, h = 700 and topMargin = 100, halfWidth is 200 and halfHeight is 300. The
        // halves fill the area below the margin side by side, and the stacked images, each 200 ×
        // 300, sit one above the other at x1 = l + 100.
        int w = r - l;
        int h = b - t;

        int halfWidth = (w / 2);
        // halfHeight is computed before t moves, and it already leaves out the margin.
        int halfHeight = (h-topMargin)/2;
        t = t + topMargin;

        leftImage.layout(l, t, l + halfWidth, b);
        rightImage.layout(l + halfWidth, t, r, b);

        int x1 = (w - halfWidth) / 2 + l;
        bottomImage.layout(x1, t, x1 + halfWidth, t + halfHeight);
        topImage.layout(x1, t + halfHeight, x1 + halfWidth, t + halfHeight
                + halfHeight);

        updatePivots(w, h);
    }
}
