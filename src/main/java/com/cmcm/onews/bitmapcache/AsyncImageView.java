package com.cmcm.onews.bitmapcache;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * An ImageView that loads its image from a URL, showing the default image until it arrives and
 * when it fails.
 */
public class AsyncImageView extends ImageView {
    private int defaultImageResId;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
    }

    public void loadImage(String url) {
        RequestOptions options = new RequestOptions();
        if (defaultImageResId != 0) {
            options = options.placeholder(defaultImageResId).error(defaultImageResId);
        }
        Glide.with(getContext()).load(url).apply(options).into(this);
    }
}
