package com.cmcm.onews.ad;

import android.widget.RelativeLayout;

import java.util.Map;

/**
 * The host's ad service behind NativeAdProvider: shows an ad for a placement in the layout.
 */
public interface NativeAdDelegate {

    void showAd(RelativeLayout adLayout, Map<String, String> placement);

    void release();
}
