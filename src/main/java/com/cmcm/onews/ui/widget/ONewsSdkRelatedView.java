/*
 * Renders one related-news row from an ONews item, and all binding happens once in the
 * constructor. It fills in the title and source, and shows a formatted duration only for video
 * news with a positive duration. It colours text by read state and picks at most one image URL
 * from the item's thumbnail type. The showImg flag is read only during that binding.
 * applyTextColors can be called again later to recolour the title, for example after the item's
 * read state changes.
 */
package com.cmcm.onews.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.onews.theme.ColorResolver;
import com.cmcm.onews.bitmapcache.AsyncImageView;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ThumbnailType;
import com.cmcm.onews.sdk.OnewsResources.Colors;
import com.cmcm.onews.sdk.OnewsResources.Drawables;
import com.cmcm.onews.sdk.OnewsResources.Ids;
import com.cmcm.onews.sdk.OnewsResources.Layouts;
import com.cmcm.onews.ui.detailpage.DetailPageUtil;

import java.util.List;

import org.json.JSONArray;

public class ONewsSdkRelatedView extends FrameLayout {

    private TextView titleView, sourceView, durationView;
    private View imageContainer;

    private ONews news = null;
    private boolean showImg;

    public ONewsSdkRelatedView(Context context, ONews news, boolean showImg) {
        super(context);
        this.news = news;
        this.showImg = showImg;
        bindViews();
    }

    /**
     * Takes the first element of a JSON array string, so for a two-element array it returns the
     * first entry. Malformed JSON, an empty array or a non-string first element all end in the
     * catch, which prints the trace and returns "".
     */
    private String parseFirstUrl(final String urlsJson) {

        try {

            JSONArray urls = new JSONArray(urlsJson);
            return (String) urls.get(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String firstElement(final List<String> list) {
        // Returns null for a null or empty list. TextUtils.isEmpty later treats that null the same
        // as "", so no image is shown.
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    private void bindViews() {

        // View.inflate with this as the root attaches the row layout to this frame, and the
        // returned root view is this view itself.
        final View rootView = View.inflate(getContext(), Layouts.onews__item_relate_righticon, this);

        final AsyncImageView imgView = (AsyncImageView) rootView.findViewById(Ids.item_img);
        imageContainer = rootView.findViewById(Ids.item_img_container);
        titleView = (TextView) rootView.findViewById(Ids.item_title);
        sourceView = (TextView) rootView.findViewById(Ids.item_source);
        durationView = (TextView) rootView.findViewById(Ids.item_video_duration);

        titleView.setText(news.getTitle());
        sourceView.setText(news.getSource());

        if (DetailPageUtil.isVideoNews(news) &&  news.getDuration() > 0) {
            // formatElapsedTime reads the value as seconds. For example, 125 becomes "02:05", and
            // values of an hour or more gain an hours field.
            durationView.setText(android.text.format.DateUtils.formatElapsedTime(news.getDuration()));
            durationView.setVisibility(View.VISIBLE);
        } else {
            durationView.setVisibility(View.GONE);
        }

        
        // This runs after both text views are assigned, because applyTextColors dereferences them.
        applyTextColors();

        String imgUrl = "";

        // NONE never gets an image. SMALL, LARGE and THREE use the first image and COVER uses the
        // first cover image. Any other type keeps "" and so shows no image.
        if (ThumbnailType.NONE.equals(news.getThumbnailType())) {

            imgUrl = "";

        } else if (ThumbnailType.SMALL.equals(news.getThumbnailType())) {

            imgUrl = firstElement(news.getImageList());

        } else if (ThumbnailType.LARGE.equals(news.getThumbnailType())) {

            imgUrl = firstElement(news.getImageList());

        } else if (ThumbnailType.THREE.equals(news.getThumbnailType())) {

            imgUrl = firstElement(news.getImageList());

        } else if (ThumbnailType.COVER.equals(news.getThumbnailType())) {

            imgUrl = firstElement(news.getThumbnails());
        }
        // The showImg flag overrides whatever the thumbnail type selected, so the image can be
        // suppressed even for COVER or LARGE items.
        if (!showImg) {
            imgUrl = "";
        }
        if (TextUtils.isEmpty(imgUrl)) {
            this.imageContainer.setVisibility(View.GONE);
            imgView.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.VISIBLE);
            // The default drawable fills the slot until the asynchronous load finishes, and it
            // stays there if the load fails.
            imgView.setDefaultImageResId(Drawables.onews_sdk_item_small_default);
            imgView.loadImage(imgUrl);
        }
    }
    
    public void applyTextColors() {
    	// Read items get the lighter title colour. The source colour does not depend on read
    	// state.
    	if (news.isRead()) {
    		titleView.setTextColor(ColorResolver.getColor(Colors.onews_sdk_font_title_light_black));
    	} else {
    		titleView.setTextColor(ColorResolver.getColor(Colors.onews_sdk_font_title_black));
    	}
    	
    	sourceView.setTextColor(ColorResolver.getColor(Colors.onews_sdk_font_big_gray));
    }
    
    /**
     * The image decision was already made in the constructor, so changing this flag does not
     * update views that are already bound.
     */
    public void setShowImg(boolean showImage) {
        showImg = showImage;
    }
}
