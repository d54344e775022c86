/*
 * Keeps update handlers in registration order and finds one by type.
 */
package com.drarivik.browser.data_manage.manager.update;

import java.util.ArrayList;
import java.util.List;

public class UpdateHandlerRegistry {

	private List<IUpdateHandler> handlers = new ArrayList<IUpdateHandler>();

	public void register(IUpdateHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Linear scan. With duplicate types the first registered handler wins, and an unknown type
	 * returns null.
	 */
	public IUpdateHandler getHandler(int type) {
		for (int i = 0; i < handlers.size(); ++i) {
			IUpdateHandler handler = handlers.get(i);
			if (handler.getType() == type) {
				return handler;
			}
		}

		return null;
	}

	/**
	 * Returns the live list, so changes made by callers affect the registry.
	 */
	public List<IUpdateHandler> getHandlers() {
		return handlers;
	}

}
