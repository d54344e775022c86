/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.drarivik.browser.sync;

public interface ISyncBridge {

}
