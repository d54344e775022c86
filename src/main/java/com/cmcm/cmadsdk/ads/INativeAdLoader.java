/*
 * Declares ad loading that returns native ads for a requested maximum count.
 */
package com.cmcm.cmadsdk.ads;

import java.util.List;

public interface INativeAdLoader{
	public List<INativeAd> loadAds(int maxCount);
}
