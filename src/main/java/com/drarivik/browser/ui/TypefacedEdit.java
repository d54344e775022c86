/*
 * EditText that reads a font name from its XML styled attributes and, when one is given, loads
 * that font from assets as its typeface. The constructor without attributes keeps the default
 * typeface.
 */
package com.drarivik.browser.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.drarivik.browser.utils.FontUtils;
import com.telbenex.res.AttrStyleables;

public class TypefacedEdit extends EditText {
	private static final String defaultFontName = null;

	private String fontName;
	
	public TypefacedEdit(Context context) {
		super(context);
	}
	
	public TypefacedEdit(Context context, AttributeSet attrs) {
		super(context, attrs);

		readTypefaceAttributes(context, attrs, 0);
	}
	
	public TypefacedEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readTypefaceAttributes(context, attrs, defStyle);
	}
	
	private void readTypefaceAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray arr = context.obtainStyledAttributes(attrs,
				AttrStyleables.StyleAttrs.TypefacedButton, defStyle, 0);
		// Index 2 of the TypefacedButton attribute set holds the font name. An empty value falls
		// back to defaultFontName, which is null, so no font is loaded.
		fontName = arr.getString(2);
		if (TextUtils.isEmpty(fontName))
			fontName = defaultFontName;
		
		applyTypeface();
		// Recycled only after fontName has been copied out, because the array must not be read
		// once recycled.
		arr.recycle();
	}
	
	private void applyTypeface() {
		if (!TextUtils.isEmpty(fontName)) {
			try {
				Typeface tf = FontUtils.loadAssetTypeface(getContext(), fontName);
				// A null result, or any exception while loading, leaves the current typeface in
				// place.
				if (tf != null)
					this.setTypeface(tf);
			} catch (final Exception e) {
			}
		}
	}
}
