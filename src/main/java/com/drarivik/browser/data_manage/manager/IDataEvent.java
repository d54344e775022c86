/*
 * Combines startup and update callbacks with the type id DataEventManager matches.
 */
package com.drarivik.browser.data_manage.manager;

public interface IDataEvent extends IDataStarupEvent, IDataUpdateEvent{
	public int getType();
}
