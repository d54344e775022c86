/*
 * Receives ExtLaunchGate's verdict: exactly one of allow() or deny() per call.
 */
package com.drarivik.browser.ext;

public interface OnExtLaunchListener {

    void allow();

    void deny();
}
