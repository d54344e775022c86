/*
 * Draws one line of text that scrolls sideways like a marquee when it is too wide for its space.
 * That space is the view width minus twice a side margin and the intrinsic width of a drawable.
 * When the text overflows, it is clipped to that width and drawn at the offset mTextDrawX. A
 * second copy trails one text width plus a 50px gap behind it, so the scroll loops. initAnimator
 * builds a repeating animator and a one-shot animator that both write mTextDrawX and redraw, and
 * onDraw starts them once it sees overflow. stopTanslate halts both, and mAlpha scales the text
 * colour's alpha.
 */
package com.drarivik.browser.home.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarivik.browser.utils.ScreenUtils2;
import com.telbenex.cc.R;

import org.chromium.base.ThreadUtils;

public class TrendingTextView extends TextView {

    private boolean isHot;

    private static final int IMG_HOT_MARGIN_TOP_BOTTOM = 4; // 热词icon的上下间距

    private static final float TEXT_MIN_X = 50.0f;// 循环滚动时两段文字之间的间距

    private static final int MAX_REPEAT_COUNT = 5;// 当前连续滚动的最大重复次数

    private static final boolean IGNOREHOT = true;// 是否忽略热词，热词只显示只当于普通字

    /**
     * Horizontal offset of the first text copy. It is 0 when the text fits and runs from 0 to
     * -mTextDrawReset while scrolling.
     */
    private float mTextDrawX;

    /**
     * Text width plus TEXT_MIN_X, set by initAnimator. It is both the scroll distance and the
     * spacing between the two drawn copies.
     */
    private float mTextDrawReset;

    private int mAlpha = 255;

    private ValueAnimator mAnimatorTranslation;

    private boolean isNeedTraslate;

    private boolean isStopTranlate;

    private Rect rect = new Rect();

    private static final long ANIMATOR_TRANSLATION_DURATION = 3 * 1000;

    private long mMarqueeDelay;

    private int repeatCount = 0;

    private ValueAnimator mAnimatorTranslationOnlyOnce;

    private static final long ANIMATOR_TRANSLATION_ONLY_ONCE_DURATION  = 3 * 1000;

    private static final long ANIMATOR_TRANSLATION_ONLY_ONCE_START_DELAY  = 1 * 1000;

    private int IMG_HOT_MARGIN_LEFT_RIGHT = 10; // 热词icon和列表项左右的间距

    public TrendingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        IMG_HOT_MARGIN_LEFT_RIGHT = ScreenUtils2.dpToPx(IMG_HOT_MARGIN_LEFT_RIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String textContent = getText().toString();

        if (TextUtils.isEmpty(textContent)) {
            return;
        }

        Paint paint = getPaint();

        float textWidth = paint.measureText(textContent);  // 字符串的宽度
        // Width of a single wide glyph stands in for the font height. The baseline is centred from
        // it: with a height of 40 and a view height of 100, textDraw = 40 + 30 = 70.
        float textHeiget = paint.measureText("一"); //字符串的高度，字体大小
        int viewHeight = getHeight();
        int viewWidth = getWidth();

        paint.setColor(getCurrentTextColor());
        // mAlpha (0..255) scales the colour's own alpha, e.g. colour alpha 255 with mAlpha 128
        // gives 128.
        paint.setAlpha(Color.alpha(getCurrentTextColor()) * mAlpha / 255);
        int imgW = getResources().getDrawable(R.drawable.qs).getIntrinsicWidth();
        isNeedTraslate = false;
        float textDraw = textHeiget + (viewHeight - textHeiget) / 2; // 字体底边

        if (isHot) {
        }

        // Example: a view 300px wide, a 10dp margin (30px at density 3) and a 48px drawable give
        // 300 - 60 - 48 = 192px for text.
        int conWidth = viewWidth - IMG_HOT_MARGIN_LEFT_RIGHT * 2 - imgW;
        if (textWidth > conWidth) {
            isNeedTraslate = true;
            rect.set(0, 0, conWidth, viewHeight);
            canvas.save();
            canvas.clipRect(rect);
            canvas.drawText(textContent, mTextDrawX, textDraw, paint);
            // With 200px text, mTextDrawReset is 250. Once the first copy is more than 50px off
            // the left edge, the second is drawn 250px after it, so at -250 the copy sits at 0,
            // where the loop restarts.
            if (mTextDrawX < -TEXT_MIN_X) {
                canvas.drawText(textContent, mTextDrawX + mTextDrawReset, textDraw, paint);
            }
            canvas.restore();
        } else {
            // Fitting text is pinned to 0 so a leftover offset from earlier scrolling cannot shift
            // it.
            mTextDrawX = 0;
            canvas.drawText(textContent, mTextDrawX, textDraw, paint);
        }

        // The scroll starts only after a draw finds overflow. The isStarted check keeps a running
        // or delayed animator from being restarted on every redraw. Once the end listener nulls
        // the animator, this branch stops firing.
        if (isNeedTraslate && !isStopTranlate && mAnimatorTranslation != null
                && !mAnimatorTranslation.isStarted()) {
            isStopTranlate = false;
            mAnimatorTranslation.setStartDelay(mMarqueeDelay);
            mAnimatorTranslation.start();
        }

        // The one-shot animator waits 1s and nulls itself on end, so it runs once per initAnimator
        // call.
        if (isNeedTraslate && !isStopTranlate && mAnimatorTranslationOnlyOnce != null
                && !mAnimatorTranslationOnlyOnce.isStarted()) {
            mAnimatorTranslationOnlyOnce.setStartDelay(ANIMATOR_TRANSLATION_ONLY_ONCE_START_DELAY);
            mAnimatorTranslationOnlyOnce.start();
        }
    }

    /**
     * Returning true tells View that this view applies alpha itself, here through mAlpha, which is
     * possible only with no background. With a background the framework applies alpha, so mAlpha
     * goes back to fully opaque.
     */
    @Override
    protected boolean onSetAlpha(int alpha) {
        if (getBackground() == null) {
            mAlpha = alpha;
            return true;
        }
        mAlpha = 255;
        return false;
    }

    /**
     * Measures the current text, so it must run after the text is set. It also clears the stop
     * flag so onDraw may start scrolling again.
     */
    public void initAnimator() {
        isStopTranlate = false;

        if (mAnimatorTranslation != null) {
            mAnimatorTranslation.cancel();
        }

        String textContent = getText().toString();
        mTextDrawReset = getPaint().measureText(textContent) + TEXT_MIN_X;
        mAnimatorTranslation = ValueAnimator.ofFloat(0F, -mTextDrawReset);
        mAnimatorTranslation.setDuration(ANIMATOR_TRANSLATION_DURATION);
        mAnimatorTranslation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates are ignored after stopTanslate, so a late callback cannot move the reset
                // offset.
                if (!isStopTranlate) {
                    mTextDrawX = (Float) animation.getAnimatedValue();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
            }
        });
        mAnimatorTranslation.setRepeatMode(ValueAnimator.RESTART);
        mAnimatorTranslation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each finished pass counts toward MAX_REPEAT_COUNT, and so does the one-shot's
                // end. After 5 the repeating animator is discarded, and onDraw no longer restarts
                // it.
                repeatCount++;
                if (repeatCount >= MAX_REPEAT_COUNT) {
                    mAnimatorTranslation.cancel();
                    mAnimatorTranslation = null;
                }
            }
        });

        if (mAnimatorTranslationOnlyOnce != null) {
            mAnimatorTranslationOnlyOnce.cancel();
        }
        mAnimatorTranslationOnlyOnce = ValueAnimator.ofFloat(0F, -mTextDrawReset);
        mAnimatorTranslationOnlyOnce.setDuration(ANIMATOR_TRANSLATION_ONLY_ONCE_DURATION);
        mAnimatorTranslationOnlyOnce.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTextDrawX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimatorTranslationOnlyOnce.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                repeatCount++;
                mAnimatorTranslationOnlyOnce = null;
            }
        });
    }

    public void setMarqueeDelay(long delay) {
        mMarqueeDelay = delay;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    /**
     * Tag 1 makes the text fully opaque and tag 0 fully transparent. Any other tag keeps the alpha
     * but still redraws.
     */
    public void animationEnd(int tag) {
        if (tag == 1) {
            this.mAlpha = 255;
        } else if (tag == 0) {
            this.mAlpha = 0;
        }
        invalidate();
    }

    /**
     * With no background this hides the text (mAlpha 0); with one it restores mAlpha to 255.
     */
    public void resetAlpha() {
        onSetAlpha(0);
    }

    /**
     * The flag is set first so onDraw will not restart either animator until initAnimator clears
     * it.
     */
    public void stopTanslate() {
        isStopTranlate = true;
        if (mAnimatorTranslation != null){
            mAnimatorTranslation.cancel();
            mTextDrawX = 0;
        }
        if (mAnimatorTranslationOnlyOnce != null) {
            mAnimatorTranslationOnlyOnce.cancel();
            mTextDrawX = 0;
        }
        invalidate();
    }

    public void setText(String text) {
        // Clearing repeatCount gives new text a fresh budget of scroll passes.
        super.setText(text);
        // 重置循环滚动次数
        repeatCount = 0;
    }
}
