/*
 * Defines the guide scenes and picks the dialog class for each: the five RATE_TYPE scenes get a
 * FiveStarDialog, and any other value gets an FbGroupDialog.
 */
package com.drarivik.browser.ui.smart.widget;

import android.content.Context;

public class SmartDialogFactory {
    /**
     * The ALL_* values serve as aggregate prefs keys and have no message of their own.
     */
    public enum Scene {

        /**
         * 5星好评的场景
         */
        RATE_TYPE_DOWNLOAD,

        RATE_TYPE_PORN_ADBLOCK,

        RATE_TYPE_ADBLOCK,

        RATE_TYPE_QUICK_NAVIGATION,

        RATE_TYPE_SEARCH,


        /**
         * 5星好评所有场景的index
         */
        ALL_RATE_SCENES,


        /**
         * FbGroupDialog 对应的场景
         */
        FB_TYPE_DOWNLOAD,

        FB_TYPE_ADBLOCK,

        /**
         * FbGroupDialog 所有场景的index
         */
        ALL_FB_SCENES

    }

    /**
     * True for exactly the five RATE_TYPE constants; ALL_RATE_SCENES, every FB value and null all
     * give false.
     */
    public static boolean isRateScene(Scene scene) {
        if (scene == Scene.RATE_TYPE_DOWNLOAD || scene == Scene.RATE_TYPE_ADBLOCK
                || scene == Scene.RATE_TYPE_PORN_ADBLOCK || scene == Scene.RATE_TYPE_QUICK_NAVIGATION
                || scene == Scene.RATE_TYPE_SEARCH) {
            return true;
        }
        return false;
    }

    /**
     * 根据场景创建对应的Dialog
     *
     * @param context {@link android.content.Context}
     * @return {@link com.drarivik.browser.ui.smart.widget.BaseRateDialog}
     */
    public static BaseRateDialog createDialog(Context context, Scene scene) {
        // Any non-rate value, including ALL_RATE_SCENES and null, falls through to FbGroupDialog.
        if (isRateScene(scene)) {
            return new FiveStarDialog(context, scene);
        }
        return new FbGroupDialog(context, scene);
    }

}
