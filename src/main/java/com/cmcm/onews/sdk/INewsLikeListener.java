/*
 * Callback invoked with the ONews item that the user liked.
 */
package com.cmcm.onews.sdk;

import com.cmcm.onews.model.ONews;

public interface INewsLikeListener {
	public void onLike(ONews news);
}
