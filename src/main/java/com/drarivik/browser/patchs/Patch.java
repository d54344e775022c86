/*
 * Contract for a device-specific fix: its id, a support check, how it is applied, and how its
 * status is saved.
 */
package com.drarivik.browser.patchs;

import android.content.Context;

public interface Patch {

	public int getId();

	public boolean isSupported(Context context);

	public void apply(Context context, Object[] args);
	
	public boolean saveStatus(Context context);
}
