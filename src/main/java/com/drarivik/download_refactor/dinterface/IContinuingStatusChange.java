package com.drarivik.download_refactor.dinterface;

/**
 * Hears the continuing (split) state of a task: -1 single stream only, 0 to 3 the split steps.
 */
public interface IContinuingStatusChange {
    void onContinuingStateChanged(long id, int continuingState);
}
