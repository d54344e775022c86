package lib.ui.text.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import ui.text.font.util.FontCache;

/**
 * Puts the application's font (FontCache) on a text view or a paint, keeping the text's style.
 * Nothing changes while no font is loaded.
 */
public class FontApplier {

    public static void applyFont(Context context, TextView view) {
        if (view == null) {
            return;
        }
        Typeface font = FontCache.get(context);
        if (font != null) {
            Typeface current = view.getTypeface();
            view.setTypeface(font, current == null ? Typeface.NORMAL : current.getStyle());
        }
    }

    public static void applyFont(Context context, Paint paint) {
        if (paint == null) {
            return;
        }
        Typeface font = FontCache.get(context);
        if (font != null) {
            paint.setTypeface(font);
        }
    }
}
