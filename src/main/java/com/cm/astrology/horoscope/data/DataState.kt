/*
 * Wraps a status, an error code and a nullable payload of type T, starting at zero and null; only
 * toString exposes them.
 */
package com.cm.astrology.horoscope.data

class DataState<T> {
    private var status: Long = 0
    private var errorCode: Int = 0

    private var data: T? = null

    companion object {

        @Retention(AnnotationRetention.SOURCE)
        annotation class Status
    }


    override fun toString(): String {
        return "DataState(" +
                "status=" + status +
                ", errorCode=" + errorCode +
                ", data=" + data +
                ")"
    }
}
