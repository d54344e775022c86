/*
 * A generic interface with no methods; its type parameter T is unconstrained.
 */
package nativesdk.ad.common.adapter;

public interface IApxNativeAdListener<T> {
}
