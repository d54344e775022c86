/*
 * Returns one loader per ad channel, created on first request and reused after that. The channel
 * number is turned into a string id and checked against the four position matchers in order. The
 * first match picks the loader class, which is built with the application context.
 */
package com.cmcm.ad;

import com.drarivik.browser.KApplication;

import java.util.HashMap;
import java.util.Map;

public class AdLoaderFactory {
  private static AdLoaderFactory instance = new AdLoaderFactory();
  private Map<String, BaseAdLoader> loaders = new HashMap<>();
  private AdLoaderFactory() {

  }

  public static AdLoaderFactory getInstance() {
    return instance;
  }

  /**
   * A channel no matcher accepts yields null. Null is stored too, so the next call for that
   * channel tries matching again.
   */
  public BaseAdLoader getLoader(int adChannel) {
    String channelId = adChannel +"";
    BaseAdLoader loader = loaders.get(channelId);
    if(loader == null) {
      if(AdPositionMatcher.isHomeAdPosition(channelId)) {
        loader = new TabAdLoader(KApplication.getInstance(), channelId);
      } else if(AdPositionMatcher.isTopAdPosition(channelId)) {
        loader = new BannerAdLoader(KApplication.getInstance(), channelId);
      } else if(AdPositionMatcher.isBottomAdPosition(channelId)) {
        loader = new NativeAdLoader(KApplication.getInstance(), channelId);
      } else if(AdPositionMatcher.isFeedAdPosition(channelId)) {
        loader = new ListAdLoader(KApplication.getInstance(), channelId);
      }
    }
    loaders.put(channelId,loader);
    return loader;
  }
}
