/*
 * Empty interface with no methods; implementing it requires nothing of a class.
 */
package com.drarivik.browser.base;

public interface ViewVisiblityChange {
}
