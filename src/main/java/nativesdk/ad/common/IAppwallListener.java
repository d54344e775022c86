/*
 * Receives the app wall's opened and closed events.
 */
package nativesdk.ad.common;

public interface IAppwallListener {
    void onOpened();
    void onClosed();
}
