/*
 * An ImageView that loads remote images through Glide and shows a local drawable resource while
 * each request runs. The five-argument setImageURL remembers the last URL in imageUrl and skips
 * the request when the same URL comes again, while an empty URL only sets an optional placeholder
 * and clears that memory. The boolean animate overloads instead load a Bitmap into a SimpleTarget
 * and post it through MainThreadExecutor, where the shared fade animator may play before the
 * bitmap is set. Every constructor calls init, so fadeAnimator exists before any load can finish.
 */
package com.news.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.telbenex.cc.R;
import com.news.base.thread.MainThreadExecutor;

public class AsyncImageView extends ImageView {

    public static final String TAG = AsyncImageView.class.getSimpleName();

    private Context context;

    ValueAnimator fadeAnimator;

    public AsyncImageView(Context context) {
        super(context);
        init(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Animates this view's alpha property from 0 to 1, so each start makes the view
        // transparent and then fades it back in.
        fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        // The fade runs 300 ms after a 100 ms start delay, so the image is fully shown 400 ms
        // after start.
        fadeAnimator.setDuration(300);
        fadeAnimator.setStartDelay(100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Last URL given to the five-argument setImageURL, used to skip reloading the same address;
     * the animate overloads neither read nor change it.
     */
    private String imageUrl;

    public void setImageURL(String imageUrl, final int loadingResourceId) {
        // Delegates with animate true, no placeholder for empty URLs and placeholders set as the
        // image rather than the background.
        setImageURL(imageUrl, loadingResourceId, true, false, false);
    }

    public void setImageURL(String imageUrl, final int loadingResourceId, boolean shouldSetImageCache) {
        setImageURL(imageUrl, loadingResourceId, true, false, shouldSetImageCache);
    }

    public void setImageURL(String imageUrl, final int loadingResourceId, boolean animate,
            boolean backgroundColorNeedLoaded, final boolean shouldSetImageCache) {
        if (TextUtils.isEmpty(imageUrl)) {
            // For an empty URL the placeholder is applied only when backgroundColorNeedLoaded is
            // true; shouldSetImageCache then chooses between the background and the image.
            if (backgroundColorNeedLoaded) {

                if (shouldSetImageCache) {
                    setBackgroundResource(loadingResourceId);
                } else {
                    setImageResource(loadingResourceId);
                }

            }
            // Storing the empty value means any later non-empty URL compares unequal and always
            // starts a load.
            this.imageUrl = imageUrl;

        } else {
            // A repeat of the stored URL returns without touching the view, so the placeholder is
            // not set again either.
            if (!imageUrl.equals(this.imageUrl)) {
                setImageResource(loadingResourceId);
                this.imageUrl = imageUrl;

                Glide.with(getContext()).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(
                            @Nullable GlideException e,
                            Object model,
                            Target<Drawable> target,
                            boolean isFirstResource) {
                        // Returning false leaves Glide's normal failure handling for the target in
                        // place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                            Drawable resource,
                            Object model,
                            Target<Drawable> target,
                            DataSource dataSource,
                            boolean isFirstResource) {
                        if (shouldSetImageCache) {
                            // Once the image is ready the background becomes R.drawable.h9,
                            // replacing the placeholder set as background when the URL was empty;
                            // returning false still lets Glide put the drawable into this view.
                            setBackgroundResource(R.drawable.h9);
                        }
                        return false;
                    }
                }).into(this);
            }
        }
    }

    public void setImageURL(String imageUrl, final boolean animate) {
        setImageURL(imageUrl, animate, R.drawable.az);
    }

    /**
     * An empty URL leaves the current image as it is; otherwise defaultImage is shown until the
     * bitmap arrives.
     */
    public void setImageURL(String imageUrl, final boolean animate, final int defaultImage) {
        if (!TextUtils.isEmpty(imageUrl)) {
            setImageResource(defaultImage);

            Glide.with(getContext())
                    .asBitmap()
                    .load(imageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap,
                                Transition<? super Bitmap> transition) {
                            MainThreadExecutor.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (animate) {
                                        // Cancelling first resets a fade still in progress, so
                                        // each new bitmap gets the whole 0 to 1 fade from the
                                        // start.
                                        if (fadeAnimator.isRunning()) {
                                            fadeAnimator.cancel();
                                        }
                                        fadeAnimator.start();
                                    }

                                    setImageBitmap(bitmap);
                                }
                            });
                        }
                    });

        }
    }


}
