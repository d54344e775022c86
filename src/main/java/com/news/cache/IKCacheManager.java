package com.news.cache;

/**
 * Package-private interface that declares no methods.
 */
interface IKCacheManager {
}
