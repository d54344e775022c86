/*
 * Classifies sliding-menu item ids: the second group are toggle items and give true, and the first
 * group give false. Any other id fails the assertion when assertions are enabled and otherwise
 * returns false.
 */
package com.drarivik.browser.ui;

import com.telbenex.cc.R;

public class MenuItemFilter implements SlidingMenuSpec {
		@Override
		public boolean isToggleMenuId(int menuId) {
			boolean result = false;
			
			switch (menuId) {
			case R.string.a9:
			case R.string.w4:
			case R.string.w6:
			case R.string.wv:
			case R.string.jx:
			case R.string.tc:
			case R.string.vk:
			case R.string.qp:
				result = false;
				break;
			case R.string.ik:
			case R.string.w9:
			case R.string.k9:
			case R.string.il:
			case R.string.o3:
			case R.string.tg:
				result = true;
				break;
			default:
				assert (false); // Invalid menu item id
				break;
			}
			return result;
		}
	}
