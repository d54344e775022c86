/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package com.cmcm.onews.fragment;

public interface NewsWebViewScroll {
}
