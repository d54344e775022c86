/*
 * Marker binder interface that extends IInterface and adds no methods.
 */
package com.cmcm.cmadsdk.utils.gaid;

import android.os.IInterface;

public interface AdvertisingIdInterface extends IInterface {

}
