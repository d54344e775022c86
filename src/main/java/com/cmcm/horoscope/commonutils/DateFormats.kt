/*
 * Formats epoch milliseconds, defaulting to now, as yyyyMMdd through one SimpleDateFormat shared
 * under a lock.
 */
package com.cmcm.horoscope.commonutils

import java.text.SimpleDateFormat
import java.util.Date

class DateFormats {

    companion object DateFormatter {

        private val format = SimpleDateFormat("yyyyMMdd")

        fun formatMillis(timeInMillis: Long = System.currentTimeMillis()): String {
            return synchronized(format) { format.format(Date(timeInMillis)) }
        }

    }
}
