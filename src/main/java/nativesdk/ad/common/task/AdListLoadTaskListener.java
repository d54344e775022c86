package nativesdk.ad.common.task;

import java.util.List;

/**
 * Interface definition for a callback to be invoked when load action completed.
 */
public interface AdListLoadTaskListener<T> {
    void onSuccess(List<T> items);

    /**
     * Error resolves to java.lang.Error unless this package declares its own Error.
     */
    void onError(Error error);

    void onComplete();
}
