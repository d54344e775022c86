/*
 * Supplies an advertising ID string through its single getter.
 */
package com.cmcm.cmadsdk.adsdk;

public interface IAdvertisingIdInfo {
    String getAdvertisingId();
}
