/*
 * A read-only delegate whose values come from CloudConfigReader by scope, section and key, with
 * scope 3 unless given. Because there is no setValue, it can only back val properties.
 */
package com.cmcm.prefs

import com.drarivik.browser.CloudConfigReader
import kotlin.reflect.KProperty

/**
 * 封装的 CloudConfigReader 的 delegate.
 */
class SectionedPrefDelegate<T>(
        private val scope: Int = 3,
        private val section: String,
        private val key: String,
        private val defaultValue: T) {


    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = defaultValue.let {
        // Booleans are read as ints: a true default passes fallback 1, and any nonzero result is
        // true. Float and other types return the default unread.
        when (it) {
            is String -> CloudConfigReader.getString(scope, section, key, it) as T
            is Int -> CloudConfigReader.getIntFromJson(scope, section, key, it) as T
            is Long -> CloudConfigReader.getLong(scope, section, key, it) as T
            is Boolean -> (CloudConfigReader.getIntFromJson(scope, section, key, if (it) 1 else 0) != 0) as T
            else -> it
        }

    }
}
