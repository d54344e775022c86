/*
 * Keeps one lazily created AdManager that drives a fixed array of IAdWrapper instances, here a
 * single CloudConfigAd. Each wrapper is initialized in array order. forceInit then always pulls
 * its config, while init pulls only when AppEnvironment enables config pulls.
 */
package com.drarivik.browser.ad_infobar;

import android.content.Context;

import com.drarivik.browser.env.AppEnvironment;

public class AdManager
{
  private static AdManager instance = null;
  private IAdWrapper[] wrappers = { new CloudConfigAd() };
  
  private AdManager() {}
  
  public static AdManager getInstance()
  {
    if (instance == null) {
      instance = new AdManager();
    }
    return instance;
  }
  
  public void forceInit(Context context)
  {
    int i = 0;
    while (i < this.wrappers.length)
    {
      this.wrappers[i].init(context);
      this.wrappers[i].pullConfig();
      i += 1;
    }
  }
  
  public void init(Context context)
  {
    int i = 0;
    while (i < this.wrappers.length)
    {
      this.wrappers[i].init(context);
      if (AppEnvironment.isConfigPullEnabled()) {
        this.wrappers[i].pullConfig();
      }
      i += 1;
    }
  }
}
