package com.drarivik.download_refactor.dinterface;

/**
 * Hears the raw status code (189, 192, 200, 4xx ...) a task writes when it changes state.
 */
public interface IStatusChange {
    void onStatusChanged(long id, int status);
}
