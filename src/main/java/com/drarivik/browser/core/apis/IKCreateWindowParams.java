/*
 * Exposes the Message tied to a request to open a new window.
 */
package com.drarivik.browser.core.apis;

import android.os.Message;

public interface IKCreateWindowParams {
    public Message getMessage();
}
