/*
 * Empty package-private interface implemented by FileCacheManager and MemoryCacheManager.
 */
package com.drarivik.browser.home.cache;

interface IKCacheManager {

}
