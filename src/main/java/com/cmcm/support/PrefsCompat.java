package com.cmcm.support;

import android.content.SharedPreferences;

/**
 * Saves preference edits without blocking the caller.
 */
public final class PrefsCompat {

    private PrefsCompat() {
    }

    public static final class EditorCompat {

        private EditorCompat() {
        }

        /**
         * Writes the edit to memory at once and to disk in the background.
         */
        public static void apply(SharedPreferences.Editor editor) {
            editor.apply();
        }
    }
}
