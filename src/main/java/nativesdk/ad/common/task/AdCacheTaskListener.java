/*
 * Callback that receives the list of items loaded from a cache.
 */
package nativesdk.ad.common.task;

import java.util.List;

public interface AdCacheTaskListener<T> {
    void onCacheLoaded(List<T> items);
}
