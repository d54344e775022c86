/*
 * Maps a position id string to a slot by comparing it with the channel ids from BrowserConfig,
 * each turned into text. "123" matches a configured 123, but " 123" and "0123" do not.
 */
package com.cmcm.ad;

import com.drarivik.browser.BrowserConfig;

public class AdPositionMatcher {
  public static boolean isHomeAdPosition(String posId) {
    return (BrowserConfig.getHomepageCardChannelAb()+"").equals(posId);
  }

  public static boolean isTopAdPosition(String posId) {
    return (BrowserConfig.getSplashChannelAb()+"").equals(posId);
  }

  public static boolean isBottomAdPosition(String posId) {
    return (BrowserConfig.getTabFullChannelAb()+"").equals(posId);
  }

  public static boolean isFeedAdPosition(String posId) {
    return (BrowserConfig.getListpageBannerChannelAb()+"").equals(posId);
  }
}
