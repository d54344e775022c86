/*
 * Callback that receives an info bar once it has been dismissed.
 */
package com.drarivik.browser.content.widget.infobar;

public interface InfoBarDismissedListener {
    void onDismissed(InfoBar bar);
}
