/*
 * Empty type passed as the listener argument of IONewsAd.setClickListener.
 */
package com.cmcm.onews.ad;

public interface IONewsAdClick {
}
