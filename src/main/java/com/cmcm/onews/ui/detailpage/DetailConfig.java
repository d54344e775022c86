package com.cmcm.onews.ui.detailpage;

import com.cmcm.onews.sdk.INewsLikeListener;

/**
 * What a detail page shows, as DetailViewController.Builder sets it. Everything is shown until
 * turned off.
 */
public class DetailConfig {
    private INewsLikeListener likeListener;
    private boolean showRelatedNews = true;
    private boolean showSpeedUp = true;
    private boolean showHeaderBar = true;
    private boolean showTags = true;
    private boolean showComments = true;
    private boolean showShare = true;

    public void setLikeListener(INewsLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setShowRelatedNews(boolean value) {
        showRelatedNews = value;
    }

    public void setShowSpeedUp(boolean value) {
        showSpeedUp = value;
    }

    public void setShowHeaderBar(boolean value) {
        showHeaderBar = value;
    }

    public void setShowTags(boolean value) {
        showTags = value;
    }

    public void setShowComments(boolean value) {
        showComments = value;
    }

    public void setShowShare(boolean value) {
        showShare = value;
    }

    public boolean isHeaderBarEnabled() {
        return showHeaderBar;
    }

    public boolean isSpeedUpHeaderEnabled() {
        return showSpeedUp;
    }

    public boolean isSpeedUpViewEnabled() {
        return showSpeedUp;
    }

    public boolean isTagsEnabled() {
        return showTags;
    }

    public boolean isShareEnabled() {
        return showShare;
    }

    /** Likes show when someone listens for them. */
    public boolean isLikeEnabled() {
        return likeListener != null;
    }

    public INewsLikeListener getLikeListener() {
        return likeListener;
    }
}
