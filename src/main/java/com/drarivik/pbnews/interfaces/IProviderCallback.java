/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.drarivik.pbnews.interfaces;

public interface IProviderCallback {
}
