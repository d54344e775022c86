/*
 * Contract for a news-feed ad: display content, type flags, a click listener, and binding to a
 * View through registerView and unregisterView.
 */
package com.cmcm.onews.ad;

import android.view.View;

import java.util.List;

public interface IONewsAd {
    void setClickListener(IONewsAdClick adClickListener);

    CharSequence getTitle();

    String getCoverUrl();

    boolean isDownloadAd();

    boolean hasIcon();

    boolean isVideoAd();

    String getIconUrl();

    List<String> getImageUrls();

    void registerView(View adView);

    void unregisterView();

    int getAdType();
}
