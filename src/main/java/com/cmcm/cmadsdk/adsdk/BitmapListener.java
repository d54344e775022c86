/*
 * Declares no methods; it can only be used as a type.
 */
package com.cmcm.cmadsdk.adsdk;

public interface BitmapListener {
}
