/*
 * Declares an empty interface that adds no methods and no behavior.
 */
package com.drarivik.browser.ad_infobar;

public abstract interface AdElementCallback
{}
