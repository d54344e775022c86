/*
 * Concrete update handler that uses UpdateHandlerBase's behavior unchanged for the given type and
 * notifier.
 */
package com.drarivik.browser.data_manage.manager.update;

public class DefaultUpdateHandler extends UpdateHandlerBase {

	public DefaultUpdateHandler(int type, INotifyUpdate notifier) {
		super(type, notifier);
	}

}
