/*
 * Models horoscope data keyed by zodiac sign. HoroscopeInfos wraps a map from key to
 * HoroscopeInfo, and each HoroscopeInfo holds plain and HTML descriptions, rating scores, matches
 * and an optional LuckyInfo. Gson SerializedName annotations map the JSON field names onto these
 * properties. Callers read through getInfo, and only ratings and matches are public. All three
 * classes define value equality over every field, with hashCode derived from the same fields so
 * equal objects hash alike, and a toString that prints each field.
 */
package com.cm.astrology.horoscope.data

import com.google.gson.annotations.SerializedName

class HoroscopeInfos(private val map: HashMap<String, HoroscopeInfo>) {

    fun getInfo(key: String): HoroscopeInfo? {
        // Returns null when the key is absent; the rating and match lookups in
        // HoroscopeDataFetcher turn that null into an empty map.
        return map[key]
    }

    /**
     * class for horoscope info
     */
    class HoroscopeInfo(
            @SerializedName("desc")
            private val desc: String? = null,

            @SerializedName("desc_html")
            private val descHtml: String? = null,

            @SerializedName("ratings")
            val ratings: Map<String, Int>? = null,

            @SerializedName("matches")
            val matches: Map<String, String>? = null,

            @SerializedName("lucky")
            private val luckyInfo: LuckyInfo? = null) {

        /**
         * Two infos are equal only when all five fields match; the ratings and matches maps
         * compare by their entries, not by map type or insertion order.
         */
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is HoroscopeInfo) return false

            if (desc != o.desc) return false
            if (descHtml != o.descHtml) return false
            if (ratings != o.ratings) return false
            if (matches != o.matches) return false
            return luckyInfo == o.luckyInfo

        }

        override fun hashCode(): Int {
            // Null fields contribute 0 and each step multiplies by 31 with silent Int overflow;
            // for example, desc "a" with all else null gives 97 * 31^4 = 89581537.
            var result = desc?.hashCode() ?: 0
            result = 31 * result + (descHtml?.hashCode() ?: 0)
            result = 31 * result + (ratings?.hashCode() ?: 0)
            result = 31 * result + (matches?.hashCode() ?: 0)
            result = 31 * result + if (luckyInfo != null) luckyInfo.hashCode() else 0
            return result
        }

        override fun toString(): String {
            return "HoroscopeInfo(" +
                    "desc=" + desc +
                    ", htmlDesc=" + descHtml +
                    ", ratings=" + ratings +
                    ", matches=" + matches +
                    ", luckyInfo=" + luckyInfo +
                    ")"
        }
    }

    /**
     * class for lucky info
     */
    class LuckyInfo(
            @SerializedName("type")
            private val type: String = "",
            @SerializedName("desc")
            private val desc: String = "",
            @SerializedName("notification")
            private val notification: String = "",
            @SerializedName("icon")
            private val iconUrl: String = "") {

        /**
         * All four strings must match, checked in declaration order, with the last two folded into
         * one return.
         */
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is LuckyInfo) return false

            if (type != o.type)
                return false
            if (desc != o.desc)
                return false
            return if (notification != o.notification)
                false
            else iconUrl == o.iconUrl
        }

        override fun hashCode(): Int {
            var result = type?.hashCode() ?: 0
            result = 31 * result + (desc?.hashCode() ?: 0)
            result = 31 * result + (notification?.hashCode() ?: 0)
            result = 31 * result + (iconUrl?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "LuckyInfo(" +
                    "type=" + type +
                    ", desc=" + desc +
                    ", notification=" + notification +
                    ", iconUrl=" + iconUrl +
                    ")"
        }
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is HoroscopeInfos) return false

        // Delegates to map equality, so each key's HoroscopeInfo is compared with
        // HoroscopeInfo.equals.
        return map == o.map
    }

    override fun hashCode(): Int {
        return map.hashCode()
    }

    override fun toString(): String {
        return "HoroscopeInfos(" +
                "map=" + map +
                ")"

    }
}
