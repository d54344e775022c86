/*
 * Decides whether an extension package may be launched and reports the result through
 * OnExtLaunchListener. Only an installed package for which the browser controller's
 * checkExtensionUpgrade returns false gets allow(); every other path ends in deny(). When the
 * package is missing, a dialog offers to open its market page. For the qrcode package, each
 * refused path also sends a QrCodeReport with its own code.
 */
package com.drarivik.browser.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cmcm.cmadsdk.utils.DeviceUtils;
import com.drarivik.browser.report.QrCodeReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.utils.BrowserUtils;
import com.telbenex.cc.R;

public class ExtLaunchGate {
    public static void launchWithPermission(final Activity context, final String pkgName, OnExtLaunchListener
            extListener) {
        // Starts true so that every branch except the installed-and-current one falls through to
        // deny() at the end.
        boolean isDissatisfied = true;
        if (BrowserUtils.isAppInstalled(context, pkgName)) {
            // A true result from checkExtensionUpgrade blocks the launch even though the package
            // is installed.
            if (!BrowserActivity.getInstance().getController().checkExtensionUpgrade(pkgName)) {
                isDissatisfied = false;
                if (extListener != null) {
                    extListener.allow();
                }
            } else {
                boolean isQrCode = "cmbrowser.ext.qrcode".equals(pkgName);
                if (isQrCode) {
                    // Only this installed-but-blocked path reports with code 22; the not-installed
                    // path below uses 21.
                    new QrCodeReport(2, 1, 22, 0, "").report();
                }
            }
        } else {
            final SmartDialog dialog = new SmartDialog(context);
            dialog.setupIconListDialog(R.drawable.kl, context.getResources().getString(R.string.ix),
                         new String[]{context.getResources().getString(R.string.iu), context.getResources()
                                 .getString(R.string.it)});
            dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {

                @Override
                public void onDialogClosed(final int closeType, final boolean isChecked[]) {
                    // Only close type 0 opens the market intent; any other close type just
                    // dismisses the dialog.
                    if (closeType == 0) {
                        Intent marketIntent = DeviceUtils.buildMarketIntent(context, pkgName);
                        DeviceUtils.startActivitySafely(context, marketIntent);
                    }
                    dialog.dismiss();
                }
            });
            // show() does not wait for the user, so deny() below runs straight away, before any
            // choice in the dialog is made.
            dialog.show();
            boolean isQrCode = "cmbrowser.ext.qrcode".equals(pkgName);
            if (isQrCode) {
                new QrCodeReport(2, 1, 21, 0, "").report();
            }
        }

        if (isDissatisfied) {
            if (extListener != null) {
                extListener.deny();
            }
        }
    }
}
