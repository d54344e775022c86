/*
 * Find-in-page results: the current match index, the total matches, and whether counting has
 * finished.
 */
package com.drarivik.browser.core.apis;

public interface IKFindListener {

	public void onFindResult(int idx, int numMatches, boolean isDoneCounting);

	public void onFindMatchCount(int numMatches);
}
