/*
 * Channel handle; the adapter shows getName as each tile's title.
 */
package com.drarivik.browser.pbnews.interfaces;

public interface INewsToken {

    String getName();

    byte getType();
}
