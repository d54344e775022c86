package com.drarivik.base.chooser;

import com.drarivik.util.log.LockedFileIo;

/**
 * The page's file chooser (LockedFileIo's upload chooser) under the name the browser closes it by.
 */
public class ChooseView {

    public static void dismissChooser() {
        LockedFileIo.dismissChooser();
    }

    public static void clearChooser() {
        LockedFileIo.clearChooser();
    }
}
