package com.drarivik.browser.data_manage.manager;

/**
 * callback reserved for data version change,
 * should be implemented by DataManager
 *
 */
public interface IDataVerChange {
	/**
	 * DataManager passes only newValue on, as the update handler's value for that type.
	 */
	public void onVersionChanged(int type, String oldValue, String newValue);
}
