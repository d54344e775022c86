/*
 * Callback for SDK setup: onReady on success, or onError with a message.
 */
package nativesdk.ad.common;

public interface IAdSdkListener {
    public void onReady();

    public void onError(String error);
}
