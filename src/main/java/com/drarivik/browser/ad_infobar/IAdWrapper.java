package com.drarivik.browser.ad_infobar;

/**
 * Combines the ad click callbacks and IAd's init and pull into one type.
 */
abstract interface IAdWrapper
  extends AdInfoBar.OnClickListener, IAd
{}
