/*
 * Called when the container shows a bar, along with its bottom-alignment flag.
 */
package com.drarivik.browser.content.widget.infobar;

public interface InfoBarOnShowListener {
    public void onShow(InfoBar bar, boolean bAlignBottom);
}
