/*
 * Marker interface with no members, implemented by the loader and provider.
 */
package com.cmcm.cmadsdk.adsdk.nativead;

public interface LifeCycleDelegate {
}
