/*
 * A Kotlin property delegate that stores one value in BrowserPrefs under a fixed key. Reads pick
 * the typed getter from the runtime type of defaultValue. Writes pick the typed setter from the
 * runtime type of the assigned value.
 */
package com.cmcm.prefs

import com.drarivik.browser.KApplication
import com.drarivik.browser.android.device.BrowserPrefs
import kotlin.reflect.KProperty

/**
 * 封装的 BrowserPrefs 的 delegate.
 */
class PrefDelegate<T>(private val key: String, private val defaultValue: T) {

    /**
     * For PrefDelegate("k", 0), this reads getInt("k", 0). A null default, or a type other than
     * String, Int, Long, Boolean or Float, returns defaultValue without touching prefs.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = defaultValue.let {
        when (it) {
            is String -> BrowserPrefs.getInstance(KApplication.getInstance()).getString(key, it) as T
            is Int -> BrowserPrefs.getInstance(KApplication.getInstance()).getInt(key, it) as T
            is Long -> BrowserPrefs.getInstance(KApplication.getInstance()).getLong(key, it) as T
            is Boolean -> BrowserPrefs.getInstance(KApplication.getInstance()).getBoolean(key, it) as T
            is Float -> BrowserPrefs.getInstance(KApplication.getInstance()).getFloat(key, it) as T
            else -> defaultValue
        }
    }

    /**
     * Values of any other type, including null, match no branch and are silently not written, so a
     * later read still returns the old or default value.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        when (value) {
            is String -> BrowserPrefs.getInstance(KApplication.getInstance()).putString(key, value)
            is Int -> BrowserPrefs.getInstance(KApplication.getInstance()).putInt(key, value)
            is Long -> BrowserPrefs.getInstance(KApplication.getInstance()).putLong(key, value)
            is Boolean -> BrowserPrefs.getInstance(KApplication.getInstance()).putBoolean(key, value)
            is Float -> BrowserPrefs.getInstance(KApplication.getInstance()).putFloat(key, value)
        }
    }
}
