package com.cmcm.onews.sdk;

import com.cmcm.onews.model.ONews;

/**
 * A detail page that failed to show, as NewsSdk.reportBadNews hands it to the host.
 */
public class BadNewsInfo {
    public ONews news;
    public String url;
    public int progress;
    public int[] networkInfo;
    public String transportInfo;
    public int errorCode;
    public String description;
}
