/*
 * Builds one webpage scrolling report row whose fields are the action, the source, the creation
 * time in Unix seconds and the version, all rendered as strings. Equality and hashing cover the
 * same four values, so two identical rows compare equal.
 */
package com.drarivik.browser.report

/**
 * 网页滚动上报
 */
class WebpageScrollingReport @JvmOverloads constructor(
        private val action: Byte,
        private val source: Byte = defaultSource,
        private val createTime: Long = System.currentTimeMillis() / 1000,
        private val version: Byte = 1) : ReportItem {

    override val tableName: String
        get() = "cmbrowser_webpage_scrolling"

    override val fields: Map<String, String>
        get() = mapOf(
                "createtime" to createTime.toString(),
                "source" to source.toString(),
                "action" to action.toString(),
                "version" to version.toString()
        )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is WebpageScrollingReport) {
            return false
        }

        return this.action == other.action
                && this.source == other.source
                && this.createTime == other.createTime
                && this.version == other.version
    }

    override fun hashCode(): Int {
        // Byte arithmetic promotes to Int, and the Long time is folded by xoring its high and low
        // halves; e.g. a createTime of 1 gives 1 xor 0 = 1.
        var result = action * 31 + source
        result = 31 * result + (this.createTime xor this.createTime.ushr(32)).toInt()
        result = 31 * result + version
        return result
    }

    override fun toString(): String {
        return "cmbrowser_webpage_scrolling(action=$action, source=$source, createtime=$createTime, version=$version)"
    }

    companion object {

        /**
         * Mutable and shared by all instances; the constructor reads it as the source whenever
         * none is passed.
         */
        var defaultSource = 1.toByte()

        var defaultAction = 1.toByte()

        var defaultOrigin = 2.toByte()
    }

}
