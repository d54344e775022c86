package com.drarivik.browser;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.drarivik.logging.DebugLog;

/**
 *
 * class KBrowserServiceAssistant is bound by KBrowserService while it enters the foreground.
 *
 */
public class KBrowserServiceAssistant extends Service {

    /**
     * Class for clients to access. Because we know this service always runs in the same process as
     * its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public KBrowserServiceAssistant getService() {
            return KBrowserServiceAssistant.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logToConsole("KBrowserServiceAssistant", "onBind()");
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logToConsole("KBrowserServiceAssistant", "onDestroy()");
    }
}
