package ui.text.font.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

/**
 * Holds the application's font: load names the asset, and the typeface is created from it once,
 * on the first get. An asset that can't be read leaves the system font in place.
 */
public class FontCache {
    private static String fontPath;
    private static Typeface typeface;

    public static synchronized void load(String assetPath) {
        if (assetPath != null && assetPath.equals(fontPath)) {
            return;
        }
        fontPath = assetPath;
        typeface = null;
    }

    public static synchronized Typeface get(Context context) {
        if (typeface == null && fontPath != null && context != null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (RuntimeException e) {
                Log.w("FontCache", "font " + fontPath + " not readable", e);
                fontPath = null;
            }
        }
        return typeface;
    }
}
