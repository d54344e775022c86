/*
 * Entry point for intents arriving from extensions: parseRequest builds the matching request, that
 * request's own handler runs it, and the optional listener gets code 0 with the request, or -1
 * with null when no request class matches.
 */
package com.drarivik.browser.ext.request;

import android.content.Intent;

import com.drarivik.browser.ext.ICatcher;
import com.drarivik.browser.ext.IRequest;
import com.drarivik.browser.ext.IRequestHandler;
import com.drarivik.browser.ext.OnRequestReceiveListener;

/**
 * Catches a intent and transform it to a request object. Then dispatches this
 * request to corresponding handler.
 */
public class RequestCatcher implements ICatcher {
    private OnRequestReceiveListener listener;

    public void setListener(OnRequestReceiveListener listener) {
        this.listener = listener;
    }

    public boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        IRequest request = ExtRequest.parseRequest(intent);

        if (request != null) {
            IRequestHandler handler = request.getHandler();
            handler.handle(request);

            if (listener != null) {
                listener.onRequestReceived(0, request);
            }
        } else {
            if (listener != null) {
                listener.onRequestReceived(-1, null);
            }
        }

        // Any non-null intent returns true, even when no request was found; only a null intent
        // gives false.
        return true;
    }

}
