/*
 * Transformation that shows a view's text in upper case, using the case rules of the locale taken
 * from the context's configuration.
 */
package com.drarivik.browser.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Apply the locale to the AllCaps transformation of the text
 * 
 */
public class AllCapsTransformation implements TransformationMethod {
	private Locale locale;

	public AllCapsTransformation(Context context) {
		// The locale is read once here, so a later configuration change does not update it.
		locale = context.getResources().getConfiguration().locale;
	}

	@Override
	public void onFocusChanged(View view, CharSequence sourceText,
			boolean focused, int direction, Rect previouslyFocusedRect) {
	}

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		// A null source gives null instead of throwing.
		if (source != null) {
			return source.toString().toUpperCase(locale);
		}
		return null;
	}
}
