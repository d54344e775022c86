package com.drarivik.base.chooser;

import android.app.Dialog;

import java.lang.ref.WeakReference;

/**
 * Keeps the app chooser that is on screen, so the browser can close it when its page goes away.
 */
public class ChooseView {
    private static WeakReference<Dialog> shownChooser;

    static synchronized void setChooser(Dialog chooser) {
        shownChooser = chooser == null ? null : new WeakReference<Dialog>(chooser);
    }

    public static synchronized void dismissChooser() {
        Dialog chooser = shownChooser == null ? null : shownChooser.get();
        if (chooser != null && chooser.isShowing()) {
            chooser.dismiss();
        }
    }

    public static synchronized void clearChooser() {
        shownChooser = null;
    }
}
