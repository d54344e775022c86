package com.drarivik.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarivik.browser.utils.FontUtils;

/**
 * TextView that draws its text with an icon font from the assets' fonts folder, so that a
 * string resource holding a glyph code shows as an icon. Subclasses pick the font file.
 */
public class IconFontTextView extends TextView {

    public IconFontTextView(Context context) {
        super(context);
        applyIconFont(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconFont(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIconFont(context);
    }

    private void applyIconFont(Context context) {
        if (!isInEditMode()) {
            setTypeface(FontUtils.loadAssetTypeface(context, getFontName()));
        }
    }

    protected String getFontName() {
        return "cm-icons-notification.ttf";
    }
}
