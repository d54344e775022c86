/*
 * Marker interface with no members; implementing it adds no methods.
 */
package com.drarivik.browser.model.impl;

public abstract interface Stoppable {}
