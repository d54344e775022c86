/*
 * Shows an image inside a tinted rounded-square outline and measures itself square from the width
 * spec. onSizeChanged renders the outline into a bitmap kept in static fields, so all instances
 * share it. onDraw tints that bitmap with mColor, darker while pressed, then draws the image inset
 * to 80% and, when enabled, a badge in the top-right corner. Touch handlers signal the pressed
 * look by setting or clearing the fill paint's color filter, which onDraw reads. Images can also
 * come from a URL through Glide, with a fallback resource on failure.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drarivik.logging.DebugLog;

public class SquareImageView extends ImageView {
    /**
     * Static, so every instance shares one outline drawable and the size it was rendered for; it
     * is rebuilt only when a view reports another size or none exists yet.
     */
    private static Drawable mDrawable;
    private static int mWidth;
    private static int mHeight;
    private Context mContext;
    private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor;
    private boolean mIsShowAdIcon = false;
    private Bitmap mBitmap;
    private Rect mDestRect;
    public static final String TAG = "SquareImageView";
    private String mImageUrl;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        try {
            mBitmap = BitmapFactory.decodeResource(getResources(), com.telbenex.cc.R.drawable.m4);
            // The view has no size yet, so this rect starts empty; onDraw recomputes it from the
            // real size before using it.
            mDestRect = new Rect(getWidth() * 2 / 3, 0, getWidth(),
                    getHeight() / 3);
        } catch (Exception e) {
            DebugLog.log(TAG, e.toString());
        }
        
        mColor = mContext.getResources().getColor(
                com.telbenex.cc.R.color.d6);
    }

    /**
     * Only onSizeChanged calls this, after rejecting non-positive sizes, which createBitmap would
     * refuse.
     */
    private void initialize(int width, int height) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            mFillPaint.setDither(true);
            mFillPaint.setColor(mColor);
            mFillPaint.setStrokeWidth(1);
            // The outline path is defined on a 100x100 grid and scaled to the view width
            float scale = Math.round(getWidth()) / (float) 100;
            // getWidth already holds the new width during onSizeChanged; a 144 px view gives scale
            // 1.44, stretching the path's 0..100 coordinates to 0..144 px.
            canvas.scale(scale, scale);
            Path path = new Path();
            path.moveTo(50, 0);
            path.cubicTo(32.66391F, 2.1230589e-15F, 27.841715F, 1.264252F,
                    27.841715F, 1.264252F);
            path.cubicTo(14.674299F, 2.775164F, 2.6541452F, 14.666095F, 1.264252F,
                    27.841715F);
            path.cubicTo(1.264252F, 27.841715F, 1.1725517e-15F, 32.66391F, 1.110223e-16F, 50);
            path.cubicTo(4.440892e-16F, 67.33609F, 1.264252F, 72.15829F, 1.264252F,
                    72.15829F);
            path.lineTo(1.264252F, 72.15829F);
            path.cubicTo(2.775164F, 85.3257F, 14.666095F, 97.345856F, 27.841715F,
                    98.73575F);
            path.cubicTo(27.841715F, 98.73575F, 32.66391F, 100, 50, 100);
            path.cubicTo(67.33609F, 100, 72.15829F, 98.73575F, 72.15829F, 98.73575F);
            path.cubicTo(85.3257F, 97.22484F, 97.345856F, 85.33391F, 98.73575F,
                    72.15829F);
            path.cubicTo(98.73575F, 72.15829F, 100, 67.33609F, 100, 50);
            path.cubicTo(100, 32.66391F, 98.73575F, 27.841715F, 98.73575F,
                    27.841715F);
            path.cubicTo(97.22484F, 14.674299F, 85.33391F, 2.6541452F, 72.15829F,
                    1.264252F);
            path.cubicTo(72.15829F, 1.264252F, 67.33609F, 0, 50, 0);
            path.close();
            canvas.drawPath(path, mFillPaint);
            canvas.restore();
            mDrawable = new BitmapDrawable(bitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sizes of zero occur before the first layout and are skipped.
        if (w <= 0 || h <= 0) {
            return;
        }
        if (mWidth != w || mHeight != h || mDrawable == null) {
            initialize(w, h);
            mWidth = w;
            mHeight = h;
        }
        mDrawable.setBounds(0, 0, w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setIsShowAdIcon(boolean showAdIcon) {
        mIsShowAdIcon = showAdIcon;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes ImageView measure a square sized by the
        // width constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * A null or empty URL returns at once and keeps the current image. onLoadFailed shows
     * defaultResId; both callbacks return false, leaving the rest of the result handling to Glide.
     */
    public void setImageURL(String strUrl, final int defaultResId) {
        if (TextUtils.isEmpty(strUrl)) {
            return;
        }
        this.mImageUrl = strUrl;

        Glide.with(getContext())
                .load(strUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        setImageResource(defaultResId);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels this view's pending Glide load so it cannot complete into a detached view.
        Glide.with(this).clear(this);
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        // Pressed state is cleared on ACTION_CANCEL here, before the event reaches onTouchEvent.
        if (MotionEvent.ACTION_CANCEL == event.getAction()) {
            setPressed(false);
        }
        return super.onFilterTouchEventForSecurity(event);
    }

    @Override
    public boolean performLongClick() {
        setPressed(false);
        return super.performLongClick();
    }

    /**
     * The gray MULTIPLY filter marks the pressed look; onDraw checks for it and applies the same
     * darkening itself. postInvalidate allows calls from any thread.
     */
    public void setMyPressed(boolean pressed) {
        if (pressed) {
            mFillPaint.setColorFilter(new PorterDuffColorFilter(Color.rgb(153,
                    153, 153), PorterDuff.Mode.MULTIPLY));
        } else {
            mFillPaint.setColorFilter(null);
        }
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event still goes to ImageView afterwards, so click and long-click handling keep
        // working.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setMyPressed(true);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            setMyPressed(false);
            break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();
        if (mDrawable != null) {
            // super.onDraw is never called, so both layers are drawn here with bounds taken from
            // the view size instead of ImageView's scale matrix.
            int color = mColor;
            if (mFillPaint.getColorFilter() != null) {
                // Matches the filter's darkening per channel: a red of 200 becomes 200*153/255 =
                // 120, while alpha is kept.
                color = Color.argb(Color.alpha(mColor), Color.red(mColor) * 153 / 255,
                        Color.green(mColor) * 153 / 255, Color.blue(mColor) * 153 / 255);
            }
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
            // SRC_IN keeps the outline's alpha and swaps its color, so only pixels inside the path
            // are tinted.
            mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            mDrawable.draw(canvas);
        }

        Drawable fg = getDrawable();
        if (fg != null) {
            int fgWidth = getWidth();
            int fgHeight = getHeight();

            // The image takes 80% of each side, offset by a tenth of the width on both axes, so a
            // 100 px view gives bounds (10,10,90,90).
            int dstWidth = fgWidth * 4 / 5;
            int dstHeight = fgHeight * 4 / 5;
            int left = fgWidth / 10;
            fg.setBounds(left, left, dstWidth + left, dstHeight + left);

            // The badge covers the top-right third on each axis, e.g. (60,0,90,30) in a 90 px
            // view. It is drawn before the image, which overlaps it.
            if (mIsShowAdIcon && mBitmap != null) {
                mDestRect.set(getWidth() * 2 / 3, 0, getWidth(),
                        getHeight() / 3);
                canvas.drawBitmap(mBitmap, null, mDestRect, null);
                fg.draw(canvas);
                return;
            }
            fg.draw(canvas);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stores the outline tint only; the view background is untouched.
        mColor = color;
    }
}
