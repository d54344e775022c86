/*
 * Holds SSL errors waiting for a decision in a map keyed by a long id; proceed or cancel on an
 * entry passes the choice to its WebView handler and then drops the entry from the shared store.
 */
package com.drarivik.safe;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.util.Singleton;
import android.webkit.SslErrorHandler;

import java.util.HashMap;
import java.util.Map;

public class SslErrorStore {
    /**
     * android.util.Singleton builds the store on the first get call and returns that same one
     * afterwards.
     */
    private static Singleton<SslErrorStore> instanceHolder = new Singleton<SslErrorStore>() {
        @Override
        protected SslErrorStore create() {
            return new SslErrorStore();
        }
    };

    private long lastId = 0;

    @SuppressLint("UseSparseArrays")
	private Map<Long, PendingSslError> pendingErrors = new HashMap<Long, PendingSslError>();

    public static SslErrorStore getInstance() {
        return instanceHolder.get();
    }

    public PendingSslError getPending(long id) {
        // Gives null for an unknown id.
        return !pendingErrors.containsKey(id) ? null : pendingErrors.get(id);
    }

    public void removePending(long id) {
        if (pendingErrors.containsKey(id)) {
            pendingErrors.remove(id);
        }
    }

    public static class PendingSslError {
        private SslError error;
        private SslErrorHandler handler;
        private long id;

        public SslError getError() {
            return error;
        }

        /**
         * The handler is told first, then the entry is removed, so getPending returns null for
         * this id afterwards.
         */
        public void proceed() {
            handler.proceed();
            SslErrorStore.getInstance().removePending(id);
        }

        public void cancel() {
            handler.cancel();
            SslErrorStore.getInstance().removePending(id);
        }
    }
}
