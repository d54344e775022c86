/*
 * A Dialog subclass whose only member is a protected constructor that passes the context to
 * Dialog.
 */
package com.drarivik.browser.ui.smart.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 系统信息Dialog
 * 
 */
public class SystemInformationDialog extends Dialog {

	protected SystemInformationDialog(Context context) {
		super(context);
	}

}
