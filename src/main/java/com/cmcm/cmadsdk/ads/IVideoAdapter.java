/*
 * Declares no methods; it serves only as a type.
 */
package com.cmcm.cmadsdk.ads;

public interface IVideoAdapter {
}
