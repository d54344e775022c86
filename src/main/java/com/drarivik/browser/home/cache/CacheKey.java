/*
 * Holds one private string key with no accessors.
 */
package com.drarivik.browser.home.cache;

public class CacheKey {
    private String key = null;
}
