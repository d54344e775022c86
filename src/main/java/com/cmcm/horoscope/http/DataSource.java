package com.cmcm.horoscope.http;

public interface DataSource {
    /**
     * Marker type with no methods.
     */
    interface OnLoadDataResultCallback<T> {
    }
}
