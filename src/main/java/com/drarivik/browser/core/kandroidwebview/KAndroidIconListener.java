/*
 * Adapts the platform WebIconDatabase icon callback to the app's IKWebIconDatabase.IconListener,
 * forwarding each received URL and icon. With a null wrapped listener, the callback does nothing.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

import com.drarivik.browser.core.apis.IKWebIconDatabase;

public class KAndroidIconListener implements WebIconDatabase.IconListener {

    IKWebIconDatabase.IconListener mListener;

    KAndroidIconListener(IKWebIconDatabase.IconListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceivedIcon(String url, Bitmap icon) {
        if (mListener != null) {
            mListener.onReceivedIcon(url, icon);
        }
    }

    IKWebIconDatabase.IconListener getIconListener() {
        return mListener;
    }
}
