package com.drarivik.download_refactor.dinterface;

/**
 * Hears the byte count of a running task, with its total (-1 when unknown) and speed in bytes
 * per second.
 */
public interface IProgressChange {
    void onBytesChanged(long id, long current, long total, long speed);
}
