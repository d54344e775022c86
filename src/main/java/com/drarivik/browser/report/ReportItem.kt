/*
 * Report items supply a table name and a field map, and the default report() hands both to
 * ReportHelper along with the immediate flag.
 */
package com.drarivik.browser.report

import com.drarivik.browser.ReportHelper

interface ReportItem {
    val tableName:String
    val fields:Map<String,String>

    /**
     * 上报
     *
     * @param immediate true立即上报
     */
    fun report(immediate: Boolean) {
        ReportHelper.reportEventWithOption(tableName, fields, immediate)
    }
}
