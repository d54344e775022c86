package com.drarivik.browser.ui.smart.widget;

import android.app.Dialog;

/**
 * 系统信息Dialog
 * 
 */
public class SystemInformationDialog extends Dialog {

	/**
	 * The constructor is protected, so only subclasses or this package can create it.
	 */
	protected SystemInformationDialog() {
		super(null);
	}

}
