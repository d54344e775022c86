/*
 * Callback for a view that must react when its scrolling parent scrolls.
 */
package com.drarivik.browser.home.view;

public interface IParentScrolled {
    void OnParentScrollChanged();
}
