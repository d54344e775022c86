/*
 * An ImageView that loads its picture from a URL through Glide while a default resource is shown.
 * The last requested URL is kept in mImageUrl, and the five-argument setImageURL uses it to skip
 * repeat requests. glideSetImageUrl instead loads into one reusable sized target. That target
 * caches the bitmap in mBitmap and can set the view's height from the image's aspect ratio.
 * removeImageURLTask cancels the runnables kept in mLoadSuccessRunnable on the UI handler.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.UIUtil;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

public class AsyncImageView extends ImageView {
    private static final String TAG = "AsyncImageView";

    public interface LoadCallback {
        void loadresult(Bitmap bitmap);
    }

    private List<Runnable> mLoadSuccessRunnable = new ArrayList<Runnable>();
    private String mImageUrl;
    private Context mContext;
    private boolean mNeedRelayout;
    /**
     * Holds the last bitmap delivered to mSimpleTarget. It is cleared when a new URL is requested,
     * so a relayout before the bitmap arrives does nothing.
     */
    private Bitmap mBitmap;

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AsyncImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public void setImageURL(final String url, final int defaultRes) {
        setImageURL(url, defaultRes, true, false, false);
    }

    public void setImageURL(final String url, final int defaultRes,
                            final boolean defaultImageVisible, final boolean otherResVisible, final boolean isBackground) {
        // With no URL, the stored URL is left unchanged. The default is applied only when
        // otherResVisible is true, as background or foreground depending on isBackground.
        if (TextUtils.isEmpty(url)) {
            if (otherResVisible) {
                if (isBackground) {
                    setBackgroundResource(defaultRes);
                } else {
                    setImageResource(defaultRes);
                }
            }
        } else if (url.equals(mImageUrl)) {
            // Same URL as the last request, so nothing changes and no new load starts.
            return;
        } else {
            // The default is shown and the URL recorded before the request starts. A repeat call
            // with this URL therefore returns early even while this load is still running.
            setImageResource(defaultRes);
            mImageUrl = url;
            BrowserLog.debug(TAG, "setImageURL url:%s", mImageUrl);
            Glide.with(getContext()).asBitmap().load(mImageUrl).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException glideException, Object model,
                                            Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // In background mode, a successful load swaps the background to R.drawable.g1.
                    // Returning false lets Glide go on to deliver the bitmap to the target below.
                    if (isBackground) {
                        setBackgroundResource(R.drawable.g1);
                    }
                    return false;
                }
            }).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource,
                                            @Nullable Transition<? super Bitmap> transition) {
                }
            });
        }

    }

    /**
     * Each stored runnable is removed from the UI handler before the list is emptied, so none of
     * them can run afterwards.
     */
    public void removeImageURLTask() {
        if (mLoadSuccessRunnable != null && !mLoadSuccessRunnable.isEmpty()) {
            for (int i = 0; i < mLoadSuccessRunnable.size(); i++) {
                UIUtil.getHandler().removeCallbacks(mLoadSuccessRunnable.get(i));
            }
            mLoadSuccessRunnable.clear();
        }
    }

    /**
     * Unlike the five-argument form, this shows no default and does no duplicate check. It sets
     * the bitmap itself once the bitmap arrives. An empty URL does nothing.
     */
    public void setImageURL(final String url) {
        if (TextUtils.isEmpty(url)) {
        } else {
            mImageUrl = url;
            BrowserLog.debug(TAG, "setImageURL url:%s", mImageUrl);
            Glide.with(getContext()).asBitmap().load(mImageUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource,
                                            @Nullable Transition<? super Bitmap> transition) {
                    setImageBitmap(resource);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mLoadSuccessRunnable.clear();
    }

    /**
     * A Glide target whose requested size comes from mutable fields instead of the view. One
     * instance can therefore be reused with a new size for each request through setParams.
     */
    public static abstract class ScalableSimpleTarget<Z> extends BaseTarget<Z> {
        public int mWidth;
        public int mHeight;

        public ScalableSimpleTarget() {
            this(SIZE_ORIGINAL, SIZE_ORIGINAL);
        }

        public ScalableSimpleTarget(int width, int height) {
            this.mWidth = width;
            this.mHeight = height;
        }

        public void setParams(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        public final void getSize(SizeReadyCallback cb) {
            // Glide accepts a size only when both values are positive or SIZE_ORIGINAL. A layout
            // width such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) passed through setParams throws
            // here.
            if (!Util.isValidDimensions(mWidth, mHeight)) {
                throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                        + " width: " + mWidth + " and height: " + mHeight
                        + ", either provide dimensions in the constructor"
                        + " or call override()");
            }
            cb.onSizeReady(mWidth, mHeight);
        }
    }

    ScalableSimpleTarget<Bitmap> mSimpleTarget = new ScalableSimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource,
                                    @Nullable Transition<? super Bitmap> transition) {
            mBitmap = resource;
            if (mNeedRelayout)
                reLayoutBaseOnBitmap(resource);
            setImageBitmap(resource);
        }

        // The size is reported synchronously in getSize, so no callback is ever held that would
        // need removing.
        @Override
        public void removeCallback(SizeReadyCallback cb) {

        }
    };

    public void glideSetImageUrl(String imgUrl, int defaultRes, boolean reLayout) {
        mNeedRelayout = reLayout;
        // A repeat call with the stored URL starts no load. With reLayout set, it resizes from the
        // cached bitmap, which stays null until the earlier load finishes.
        if (mImageUrl == imgUrl) {
            //防止重复加载, 但是如果需要重新布局,则重新布局一次
            if (reLayout) {
                reLayoutBaseOnBitmap(mBitmap);
            }
            return;
        }
        mBitmap = null;
        mImageUrl = imgUrl;
        setImageResource(defaultRes);
        // The layout params must be RelativeLayout.LayoutParams or this cast fails. Their width
        // and height become the requested decode size.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        mSimpleTarget.setParams(layoutParams.width, layoutParams.height);
        Glide.with(KApplication.getInstance()).asBitmap().load(imgUrl).into(mSimpleTarget);
    }

    private void reLayoutBaseOnBitmap(Bitmap resource) {
        if (resource != null) {
            // Keeps the width and sets height to width times height/width of the bitmap. For
            // example, a 400×300 bitmap with width 800 gives ratio 0.75 and height 600. Only the
            // params object is changed; no layout is requested here.
            float ratio = (float) resource.getHeight() / (float) resource.getWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.height = (int) (ratio * (float) layoutParams.width);
        }
    }


    /**
     * The caller's target receives the bitmap and decides what to show. The URL is still recorded,
     * so a later five-argument setImageURL with the same URL does nothing.
     */
    public void setImageUrlCallback(String url, SimpleTarget<Bitmap> target) {
        if (TextUtils.isEmpty(url)) {
        } else {
            mImageUrl = url;
            Glide.with(getContext()).asBitmap().load(mImageUrl).into(target);
        }
    }
}
