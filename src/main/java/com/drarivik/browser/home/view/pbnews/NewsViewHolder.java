/*
 * Binds one news row of a RecyclerView. onBind picks a fill method by the holder's view type
 * (normal, big picture or three pictures), which sets titles, the clicked state, a capped like
 * count, the dislike menu, and images loaded through Glide unless no-image mode is on. No
 * constructor or method here assigns the view fields, so they must be set on the holder before
 * onBind runs. After binding, a layout-change listener on each image view scales its drawable to
 * fill the view, and onRecycle clears the images and removes that listener again. A click anywhere
 * on the row goes to the shared OnNewsClickHandler, while the menu icon sends its tagged news to
 * onDislikeIconClick.
 */
package com.drarivik.browser.home.view.pbnews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cmcm.onews.model.ONews;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.ReportKeys;
import com.drarivik.browser.utils.BitmapUtils;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.IconFontTextView;
import com.drarivik.browser.view.TypefacedTextView;
import com.drarivik.pbnews.NewsItem;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    static {
        // 图片解码参数，小屏幕时降采样
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapUtils.applyDefaults(options);
        if (Build.VERSION.SDK_INT >= 11) {
            options.inMutable = true;
        }
        if (ScreenUtils2.getScreenWidth() <= 480) {
            options.inSampleSize = 2;
        }
    }

    /**
     * fill3PicView walks every entry and reads the image URL at the same index, so the item needs
     * at least this many URLs; the other fills use only the first view.
     */
    List<ImageView> imageViews = new ArrayList<>();
    IconFontTextView menu;
    TypefacedTextView title;
    TypefacedTextView subTitle;
    TypefacedTextView dateTime;
    IconFontTextView likeIcon;
    TypefacedTextView likes;
    ImageView imageMask;
    byte category;
    NewsAdapter.Item mItem;

    private final NewsAdapter.OnNewsClickHandler mOnNewsClickHandler;

    /**
     * Builds a matrix that fills the view. A drawable that is relatively taller is scaled to the
     * view width and anchored at the top. A relatively wider drawable is scaled to the view height
     * and centred horizontally: a 200x100 drawable in a 300x300 view scales by 3 to 600 wide and
     * shifts by (300-600)*0.5 = -150, cropping both sides.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            if (v instanceof ImageView) {
                ImageView imageView = (ImageView) v;
                if (imageView.getDrawable() != null) {
                    Rect bounds = imageView.getDrawable().getBounds();
                    Matrix matrix = new Matrix();
                    float scaleRatio;
                    float moveX = 0;

                    // Compares the two aspect ratios by cross-multiplying, so no division is
                    // needed; for 100x200 in 300x300, 30000 <= 60000 picks the width fit with
                    // scale 3.
                    if ((bounds.width() * imageView.getHeight()) <= (imageView.getWidth() * bounds.height())) {
                        scaleRatio = (float) imageView.getWidth() / (float) bounds.width();
                    } else {
                        scaleRatio = (float) imageView.getHeight() / (float) bounds.height();
                        moveX = (float) (imageView.getWidth() - scaleRatio * bounds.width()) * 0.5f;
                    }
                    matrix.setScale(scaleRatio, scaleRatio);
                    matrix.postTranslate(Math.round(moveX), 0);
                    imageView.setImageMatrix(matrix);
                }
            }
        }
    };

    public NewsViewHolder(View view, @NonNull NewsAdapter.OnNewsClickHandler onNewsClickHandler) {
        super(view);
        mOnNewsClickHandler = onNewsClickHandler;
        // The whole row is clickable; onClick passes mItem, which is still null if the row is
        // clicked before onBind.
        view.setOnClickListener(this);
    }


    private void fill3PicView(@NonNull final NewsViewHolder holder, NewsItem item) {
        holder.title.setText(item.title);
        // Clicked items are shown through the checked state of all three text views. The state is
        // set in both branches so a recycled holder never keeps the previous item's state.
        if (item.clicked) {
            holder.title.setChecked(true);
            holder.subTitle.setChecked(true);
            holder.dateTime.setChecked(true);
        } else {
            holder.title.setChecked(false);
            holder.subTitle.setChecked(false);
            holder.dateTime.setChecked(false);
        }
        // The dislike menu appears only for ONews data, whose tag carries the news to
        // mDislikeNewsListener. The else branch clears the tag and listener so a recycled row
        // cannot dislike its previous item.
        if (ONews.class.isInstance(item.data)) {
            holder.menu.setVisibility(View.VISIBLE);
            holder.menu.setTag(item.data);
            holder.menu.setOnClickListener(mDislikeNewsListener);
        } else {
            holder.menu.setVisibility(View.GONE);
            holder.menu.setTag(null);
            holder.menu.setOnClickListener(null);
        }
        holder.subTitle.setText(item.subTitle);
        holder.dateTime.setText(item.dateTime);
        int likeCount = item.getLikes();
        // Likes are shown only when the item has a count and it is non-negative; the text is
        // capped, so 1234567 displays as 999999.
        if (likeCount >= 0 && item.hasLikeCount()) {
            int colorId;
            if (item.isLiked()) {
                colorId = R.color.hv;
            } else {
                colorId = R.color.i2;
            }
            holder.likeIcon.setTextColor(ContextCompat.getColor(
                    KApplication.getInstance().getApplicationContext(), colorId));
            holder.likes.setText(Integer.toString(likeCount > 999999 ? 999999 : likeCount));
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likes.setVisibility(View.VISIBLE);
        } else {
            holder.likeIcon.setVisibility(View.GONE);
            holder.likes.setVisibility(View.GONE);
        }

        // In no-image mode, the views are left untouched and keep any earlier drawable until
        // onRecycle clears it.
        if (!SettingsModel.getInstance().isNoImageMode()) {
            for (int i = 0; i < imageViews.size(); i++) {
                ImageView imageView = imageViews.get(i);
                String url = item.imageUrls.get(i);
                // An empty URL clears the view so it does not keep a picture from a recycled item.
                if (TextUtils.isEmpty(url)) {
                    imageView.setImageDrawable(null);
                } else {
                    Glide.with(KApplication.getInstance()).load(url).into(imageView);
                }
            }
        }
    }

    /**
     * Unlike the other two fills, this one does not touch the clicked state or the dislike menu.
     */
    private void fillBigPicView(final NewsViewHolder holder, NewsItem item) {
        holder.title.setText(item.title);
        holder.subTitle.setText(item.subTitle);
        holder.dateTime.setText(item.dateTime);
        int likeCount = item.getLikes();
        if (likeCount >= 0 && item.hasLikeCount()) {
            int colorId;
            if (item.isLiked()) {
                colorId = R.color.hv;
            } else {
                colorId = R.color.cv;
            }
            holder.likeIcon.setTextColor(ContextCompat.getColor(
                    KApplication.getInstance().getApplicationContext(), colorId));
            holder.likes.setText(Integer.toString(likeCount > 999999 ? 999999 : likeCount));
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likes.setVisibility(View.VISIBLE);
        } else {
            holder.likeIcon.setVisibility(View.GONE);
            holder.likes.setVisibility(View.GONE);
        }

        if (!SettingsModel.getInstance().isNoImageMode()) {
            // The image is loaded as a Bitmap so the listener can compare its pixel width with the
            // view.
            Glide.with(KApplication.getInstance())
                    .asBitmap()
                    .load(item.imageUrls.get(0))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e,
                                                    Object model, Target<Bitmap> target,
                                                    boolean isFirstResource) {
                            // Returning false lets Glide go on with its usual failure handling for
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Bitmap resource, Object model,
                                                       Target<Bitmap> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {

                            final ImageView iv = holder.imageViews.get(0);
                            // Waits for the next layout pass so iv.getWidth() is the laid-out
                            // width. The listener removes itself on the first call, using the
                            // method name that matches the API level, so it runs once per load.
                            iv.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if (Build.VERSION.SDK_INT >= 16) {
                                                iv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            } else {
                                                iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            }

                                            // The mask shows when the bitmap is narrower than 40%
                                            // of the view: 300 pixels in a 1080-pixel view gives
                                            // 0.28 and shows it, while 600 gives 0.56 and hides
                                            // it. A zero view width gives Infinity or NaN, and the
                                            // mask is hidden. INVISIBLE keeps the mask's space in
                                            // the layout.
                                            if (((double) resource.getWidth() / (double) iv.getWidth()) < 0.4) {
                                                holder.imageMask.setVisibility(View.VISIBLE);
                                            } else {
                                                holder.imageMask.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    });
                            // Returning false lets Glide still put the bitmap into the image view.
                            return false;
                        }
                    })
                    .into(holder.imageViews.get(0));
        }
    }

    private void fillNewsView(@NonNull final NewsViewHolder holder, NewsItem item) {
        holder.title.setText(item.title);
        if (item.clicked) {
            holder.title.setChecked(true);
            holder.subTitle.setChecked(true);
            holder.dateTime.setChecked(true);
        } else {
            holder.title.setChecked(false);
            holder.subTitle.setChecked(false);
            holder.dateTime.setChecked(false);
        }
        holder.subTitle.setText(item.subTitle);
        holder.dateTime.setText(item.dateTime);
        int likeCount = item.getLikes();
        if (likeCount >= 0 && item.hasLikeCount()) {
            int colorId;
            if (item.isLiked()) {
                colorId = R.color.hv;
            } else {
                colorId = R.color.i2;
            }
            holder.likeIcon.setTextColor(ContextCompat.getColor(
                    KApplication.getInstance().getApplicationContext(), colorId));
            holder.likes.setText(Integer.toString(likeCount > 999999 ? 999999 : likeCount));
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likes.setVisibility(View.VISIBLE);
        } else {
            holder.likeIcon.setVisibility(View.GONE);
            holder.likes.setVisibility(View.GONE);
        }
        if (ONews.class.isInstance(item.data)) {
            holder.menu.setVisibility(View.VISIBLE);
            holder.menu.setTag(item.data);
            holder.menu.setOnClickListener(mDislikeNewsListener);
        } else {
            holder.menu.setVisibility(View.GONE);
            holder.menu.setTag(null);
            holder.menu.setOnClickListener(null);
        }
        if (!SettingsModel.getInstance().isNoImageMode()) {
            Glide.with(KApplication.getInstance())
                    .load(item.imageUrls.get(0))
                    .into(holder.imageViews.get(0));
        }
    }

    /**
     * mItem is kept for onClick. A view type outside the three cases fills nothing but still gets
     * the layout listeners below.
     */
    public void onBind(NewsAdapter.Item item) {
        mItem = item;
        switch (getItemViewType()) {
            case NewsAdapter.VIEW_TYPE_NEWS_NORMAL: {
                fillNewsView(this, (NewsItem) item.getData());
                break;
            }
            case NewsAdapter.VIEW_TYPE_NEWS_BIG_PIC: {
                fillBigPicView(this, (NewsItem) item.getData());
                break;
            }
            case NewsAdapter.VIEW_TYPE_NEWS_3_PIC: {
                fill3PicView(this, (NewsItem) item.getData());
                break;
            }
        }

        // Attached after filling, so the fit matrix is recomputed whenever an image view is laid
        // out with its new drawable.
        for (ImageView imageView : imageViews) {
            imageView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnNewsClickHandler != null) {
            mOnNewsClickHandler.onClick(mItem);
        }
        // 点击上报
        if (getItemViewType() == NewsAdapter.VIEW_TYPE_NEWS_BIG_PIC || getItemViewType() == NewsAdapter.VIEW_TYPE_NEWS_3_PIC
                || getItemViewType() == NewsAdapter.VIEW_TYPE_NEWS_NORMAL) {
            ReportKeys.reportNews(30);
        }
    }

    /**
     * Undoes what onBind set on the image views: drawable, matrix and layout listener. This keeps
     * a reused holder from showing or rescaling the previous item's picture.
     */
    public void onRecycle() {
        if (imageViews != null) {
            for (ImageView imageView : imageViews) {
                imageView.setImageDrawable(null);
                imageView.setImageMatrix(null);
                imageView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            }
        }
    }

    private View.OnClickListener mDislikeNewsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the news that the fill methods put in the menu tag; any tag that is not an
            // ONews, including the null set for other data, is ignored.
            if (ONews.class.isInstance(v.getTag())) {
                ONews news = (ONews) v.getTag();
                mOnNewsClickHandler.onDislikeIconClick(news);
            }
        }
    };
}
