package com.drarivik.browser.home.data;

import java.io.Serializable;

/** A hot key: a title that opens a URL, maybe highlighted or marked as video. */
public class HotKeyItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private boolean highlight;
    private boolean video;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
