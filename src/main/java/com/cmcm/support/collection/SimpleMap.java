package com.cmcm.support.collection;

import android.support.v4.util.ArrayMap;

/**
 * A map for a handful of entries, kept in arrays instead of hash buckets.
 */
public class SimpleMap<K, V> extends ArrayMap<K, V> {
}
