/*
 * Defines the dialog scenes and builds the matching dialog. The five RATE_TYPE_* scenes get a
 * FiveStarDialog, and every other scene, including both ALL_* group markers, gets an
 * FbGroupDialog.
 */
package com.drarivik.browser.ui.smart.widget;

import android.content.Context;

public class RateDialogFactory {

	public enum DialogScene {
		RATE_TYPE_DOWNLOAD,
		RATE_TYPE_PORN_ADBLOCK,
		RATE_TYPE_ADBLOCK, 
		RATE_TYPE_QUICK_NAVIGATION,
		RATE_TYPE_SEARCH,
		ALL_RATE_SCENES,
		FB_TYPE_DOWNLOAD, 
		FB_TYPE_ADBLOCK,
		ALL_FB_SCENES
	}

	public static RateDialogBase createDialog(Context context,
			DialogScene scene) {
		RateDialogBase dialog;
		if (isRateType(scene)) {
			dialog = new FiveStarDialog(context, scene);

		} else {
			dialog = new FbGroupDialog(context, scene);
		}

		return dialog;
	}

	/**
	 * ALL_RATE_SCENES is not counted as a rate type here.
	 */
	public static boolean isRateType(DialogScene scene) {
		return (scene == DialogScene.RATE_TYPE_DOWNLOAD
				|| scene == DialogScene.RATE_TYPE_ADBLOCK
				|| scene == DialogScene.RATE_TYPE_PORN_ADBLOCK
				|| scene == DialogScene.RATE_TYPE_QUICK_NAVIGATION
				|| scene == DialogScene.RATE_TYPE_SEARCH);
	}
}
