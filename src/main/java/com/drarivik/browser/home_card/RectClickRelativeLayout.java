/*
 * A RelativeLayout that paints its own background color and a state-aware drawable behind its
 * children, and overlays a wave animation on touch. Click listeners passed to it go to the wave
 * helper rather than to the view itself; the constructor installs an empty listener so the view
 * stays clickable and touches reach the helper. The drawing area is recomputed before each draw
 * from size and padding. A flag picks whether the wave is drawn in dispatchDraw, above the
 * children, or in onDraw.
 */
package com.drarivik.browser.home_card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.cmcm.onews.ui.wave.WaveEffect;
import com.drarivik.browser.utils.ScreenUtils2;
import com.telbenex.cc.R;

/**
 * 矩形的OnClick，带按下效果。
 */

public class RectClickRelativeLayout extends RelativeLayout{
    /**
     * 水波动画帮助类
     */
    public WaveEffect waveEffect = null;
    /**
     * 点击动画生效
     */
    protected boolean clickAnimEnabled = true;
    private Rect drawBounds;
    private Drawable backgroundDrawable;
    private boolean waveEnabled = true;
    /**
     * Fallback fill used whenever bgColor is 0.
     */
    private static int defaultBgColor = 352321535;
    private int bgColor = defaultBgColor;
    private boolean dispatchDrawEnabled = false;
    /**
     * Turns on anti-aliasing, bitmap filtering and dithering for everything drawn in dispatchDraw.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public RectClickRelativeLayout(Context context) {
        this(context, null);
        init();
    }

    public RectClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawBounds = new Rect();
        // Layouts skip drawing by default; clearing that flag lets onDraw run, so the wave can be
        // drawn there when dispatchDraw drawing is off.
        setWillNotDraw(false);

        waveEffect = new WaveEffect(this, false);
        waveEffect.start();

        // The superclass listener makes the view clickable, which lets super.onTouchEvent consume
        // touches; onTouchEvent feeds the wave helper only when a touch was consumed. The
        // overridden setOnClickListener below never reaches the superclass, so this is the only
        // place the view gets a View listener.
        super.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                //这句话不能删，是使null listener有onclick事件，不能舍去
            }
        });
        init();
    }

    private void init() {
        backgroundDrawable = getResources().getDrawable(R.drawable.h8);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The drawable area extends 2 dp past the left and right padding and 3 dp past the
                // bottom padding. For a 300 px wide view with 10 px padding, where 2 dp converts
                // to 4 px, the horizontal bounds run from 6 to 294.
                drawBounds.set(getPaddingLeft() - ScreenUtils2.dpToPx(2.0f),
                        getPaddingTop(),
                        getWidth() - getPaddingRight() + ScreenUtils2.dpToPx(2.0f),
                        getHeight() - getPaddingBottom() + ScreenUtils2.dpToPx(3.0f));
                return true;
            }
        });
        // Applies the default wave colors and parameters, and has the wave drawn over the
        // children.
        setBackMoveColor(0, 0);
        setWaveParams(18, 0, 4, 5);
        setIsDispatchDraw(true);
    }

    /**
     * 控制水波动画参数
     * @param waveColor 水波颜色
     * @param backGroundColor 背景颜色
     * @param alphaWeight 影响水波透明度
     * @param frameFrequency 影响水波波动频率
     */
    public void setWaveParams(int waveColor, int backGroundColor, int alphaWeight, int frameFrequency) {
        waveEffect.setParams(waveColor, backGroundColor, alphaWeight, frameFrequency);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            canvas.setDrawFilter(drawFilter);
            // A color of 0 cannot be used as a fill, since it falls back to the default color.
            if (bgColor != 0) {
                canvas.drawColor(bgColor);
            } else {
                canvas.drawColor(defaultBgColor);
            }
            backgroundDrawable.setBounds(drawBounds);
            // Before API 14 the canvas is clipped to the drawable area before the drawable is
            // drawn; later versions draw without the clip.
            if (Build.VERSION.SDK_INT < 14) {
                canvas.clipRect(drawBounds);
                backgroundDrawable.draw(canvas);
            } else {
                backgroundDrawable.draw(canvas);
            }
            // Children are drawn after the background and before the wave, so the wave appears on
            // top of them.
            super.dispatchDraw(canvas);
            if (waveEffect != null && waveEnabled && dispatchDrawEnabled) {
                waveEffect.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a pressed state or an empty state is passed to the drawable, so other states such
        // as focus do not change its look.
        Drawable states = backgroundDrawable;
        if (states != null && states.isStateful()) {
            int[] newState = {};
            if (isPressed()) {
                newState = new int[]{android.R.attr.state_pressed};
            }
            states.setState(newState);
            invalidate();
        }
    }

    /**
     * Draws the wave here only when dispatchDraw is not drawing it, so it is painted once per
     * frame on either path.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dispatchDrawEnabled) {
            waveEffect.draw(canvas);
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The wave helper is only given positive sizes; zero sizes, as before the first layout,
        // are skipped. Height is passed before width in setSize.
        if (h > 0 && w > 0 && waveEffect != null) {
            waveEffect.setSize((float) h, (float) w);
        }
        if (h > 0 && w > 0 && waveEffect != null) {
            waveEffect.setPadding((float) getPaddingLeft(), (float) getPaddingRight(), (float) getPaddingTop(), (float) getPaddingBottom());
            waveEffect.setSize((float) h, (float) w);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = super.onTouchEvent(event);
        if (clickAnimEnabled && consumed) {
            waveEffect.onTouch(event);
        }

        return consumed;
    }

    /**
     * 设置水波扩散动画颜色
     * @param startColor 开始颜色
     * @param endColor 结束颜色
     */
    public void setBackMoveColor(int startColor, int endColor) {
        if (waveEffect != null) {
            waveEffect.setColors(startColor, endColor);
        }
    }

    /**
     * 设置背景色
     */
    @Override
    public void setBackgroundColor(int color) {
        bgColor = color;
    }

    public void setIsDispatchDraw(boolean draw) {
        dispatchDrawEnabled = draw;
    }

    /**
     * 设置是否需要点击动画
     *
     * @param need boolean是否需要
     */
    public void setIsNeedClickAnim(boolean need) {
        clickAnimEnabled = need;
    }

    /**
     * 覆盖 OnClickListener
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        waveEffect.setClickListener(listener);
    }

}
