/*
 * Holds SSL errors awaiting a decision in one process-wide map keyed by a long id, reached through
 * getInstance, whose Singleton creates the instance on first use. Each PendingSslError wraps an
 * SslError with its SslErrorHandler. Its proceed or cancel passes the decision to the handler and
 * then removes its requestId entry from the shared instance.
 */
package com.drarivik.safe;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.util.Singleton;
import android.webkit.SslErrorHandler;

import java.util.HashMap;
import java.util.Map;

public class SslErrorCache { 
    
    private static Singleton<SslErrorCache> instanceHolder = new Singleton<SslErrorCache>(){

        @Override
        protected SslErrorCache create() {
            return   createInstance();
        }

        protected  SslErrorCache createInstance() {
            return new SslErrorCache();
        }
      
        
    };
    
    
    private long idCounter = 0;
    
    @SuppressLint("UseSparseArrays") private Map<Long, PendingSslError> pendingErrors;
    
    public static SslErrorCache getInstance() {
        return instanceHolder.get();
    }
    
    public SslErrorCache() {
        pendingErrors = new HashMap<Long, PendingSslError>();
    }
    
    public PendingSslError getPendingError(long id) {
        // An unknown id yields null, and so would a key mapped to null.
        if (!pendingErrors.containsKey(id)) return null;
        return pendingErrors.get(id);
    }
    
    public void removePendingError(long id) {
        if (pendingErrors.containsKey(id)) pendingErrors.remove(id);
    }    
    
    public static class PendingSslError{
        
        private long requestId;
        private SslError error; 
        private SslErrorHandler handler;  
        
        public SslError getError() {
            return error;
        }
        public void proceed(){
            handler.proceed();
            // Removal goes through getInstance, so it affects the shared cache even if the entry
            // was held by another SslErrorCache built with the public constructor.
            SslErrorCache.getInstance().removePendingError(requestId);
        }
        public void cancel(){
            handler.cancel();
            SslErrorCache.getInstance().removePendingError(requestId);
        }                
    }
}
