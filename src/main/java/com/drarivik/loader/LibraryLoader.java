package com.drarivik.loader;

import android.util.Log;

/**
 * Loads the app's native libraries by name. A library that isn't packaged is logged, not fatal,
 * so the classes that need it can load; their native calls then fail on use.
 */
public class LibraryLoader {

    public static boolean load(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.w("LibraryLoader", "native library " + name + " not loaded: " + e.getMessage());
            return false;
        }
    }
}
