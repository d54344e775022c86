/*
 * Contract for deciding whether a sliding-menu item id is a toggle.
 */
package com.drarivik.browser.ui;

public interface SlidingMenuSpec {
	public boolean isToggleMenuId(int menuId);
}
