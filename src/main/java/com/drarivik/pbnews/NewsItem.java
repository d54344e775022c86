package com.drarivik.pbnews;

import android.text.TextUtils;

import com.cmcm.onews.model.ONews;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a news feed as the cards show it. data holds the item the feed came with (an ONews
 * for the SDK's feeds), which the likes are read from.
 */
public class NewsItem {
    public String title;
    public String subTitle;
    public String dateTime;
    public String url;
    public List<String> imageUrls = new ArrayList<String>();
    public boolean clicked;
    public Object data;

    /**
     * The like count of the news, or -1 when the feed has none.
     */
    public int getLikes() {
        if (!hasLikeCount()) {
            return -1;
        }
        try {
            return Integer.parseInt(((ONews) data).getLikeCount().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean hasLikeCount() {
        return data instanceof ONews && !TextUtils.isEmpty(((ONews) data).getLikeCount());
    }

    /** Whether the user liked this news. */
    public boolean isLiked() {
        return data instanceof ONews && ((ONews) data).isLiked();
    }

    @Override
    public String toString() {
        return data instanceof ONews ? ((ONews) data).getContentId() : String.valueOf(url);
    }
}
