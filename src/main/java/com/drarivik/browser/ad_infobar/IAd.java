package com.drarivik.browser.ad_infobar;

import android.content.Context;

/**
 * Declares the two calls AdManager makes on each ad source, init with a Context and then
 * pullConfig.
 */
abstract interface IAd
{
  public abstract void init(Context context);
  
  public abstract void pullConfig();
}
