/*
 * Sends a request to its extension by building the request's Intent and starting an activity for
 * it, then reports 0 or -1 to an optional listener.
 */
package com.drarivik.browser.ext.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drarivik.browser.ext.ILauncher;
import com.drarivik.browser.ext.IRequest;
import com.drarivik.browser.ext.OnRequestLaunchListener;

public class RequestLauncher implements ILauncher {

    private OnRequestLaunchListener listener;

    @Override
    public void setListener(OnRequestLaunchListener listener) {
        this.listener = listener;
    }

    @Override
    public void launch(Context context, IRequest request) {
        Intent intent = request.getIntent();
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK; a null context also takes this branch, but then nothing is
        // started.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            switch (request.getType()) {
                case 1:
                    if (context != null && intent != null) {
                        context.startActivity(intent);
                    }
                    break;
                // Types 2 and 3 start nothing but still report success with code 0 below.
                case 2:
                case 3:
                    // nothing is launched for these types
                    break;
                default:
                    if (context != null && intent != null) {
                        context.startActivity(intent);
                    }
                    break;
            }

            if (listener != null) {
                listener.onRequestLaunched(0, request);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onRequestLaunched(-1, request);
            }
        }

    }
}
