/*
 * Runs the privacy-consent flow. checkGdpr returns at once when both stored flags are set;
 * otherwise it records the device's mobile country code, marks consent as required and opens a
 * paged policy dialog. Closing that dialog opens a compact reject dialog whose close button ends
 * the process, while the action button on either dialog stores consent, turns on ad data consent
 * and calls the listener with (true, true). One static DialogHolder tracks the dialog on screen
 * and its listener, so resumePolicyDialog can dismiss it and rebuild the same kind of dialog
 * later.
 */
package com.drarivik.browser.gdpr;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.cmadsdk.utils.DeviceUtils;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.report.GdprDialogReport;
import com.drarivik.browser.utils.MCCHelper;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.GdprDialog;
import com.drarivik.util.log.Logger;
import com.telbenex.cc.R;

public class GDPR {
    private static final String TAG = "GDPR";
    /**
     * The single tracked dialog and its listener. Each show overwrites it, and finishCurrentDialog
     * dismisses the dialog it holds but leaves this reference in place.
     */
    private static DialogHolder currentDialog;

    /**
     * Gets needInit false when consent was already stored and true right after the user agrees. It
     * never fires when no Activity is available or when the user closes the reject dialog.
     */
    public interface OnGDPRListener {
        void onResult(boolean allow, boolean needInit);
    }

    public static String getOptOutUrl(){
        return "http://www.optout.example/en-us/opt-out/index.html?pkg=com.telbenex.cc";
    }

    /**
     * True once the user has agreed at least once, since in this class the count is raised only in
     * onPolicyAgreed.
     */
    public static boolean isPolicyDialogShown() {
        return BrowserPrefs.getInstance(KApplication.getInstance()).getPolicyGdprEnableCount() > 0;
    }

    public static boolean hasAcceptedPolicy() {
        return BrowserPrefs.getInstance(KApplication.getInstance()).isPolicyGdprEnable();
    }

    public static boolean isGdprAccepted(Context context) {
        return BrowserPrefs.getInstance(context).isPolicyGdprEnable();
    }

    public static boolean isPolicyAccepted(Context context) {
        return BrowserPrefs.getInstance(context).isPolicyGdprRequired();
    }

    public static void checkGdpr(final Context context, final OnGDPRListener listener) {
        Logger.debug(TAG, "gdpr checking...");
        // Both the required flag (set in applyPolicyAccept) and the enable flag (set on agreement)
        // must be true to skip the dialog. A user who never agreed goes through the dialog again
        // on each check.
        if (isPolicyAccepted(context) && hasAcceptedPolicy()){
            Logger.debug(TAG, "already allowed gdpr, return.");
            // isPolicyAccepted is already known to be true here, so this always passes (true,
            // false).
            if (listener != null) listener.onResult(isPolicyAccepted(context), false);
            return;
        }

        final String mcc = DeviceUtils.getMcc(context);
        applyPolicyAccept(context, listener, mcc, true);
    }

    private static void applyPolicyAccept(final Context context, final OnGDPRListener listener, String mcc, boolean allow) {
        // The required flag is set before the dialog shows, so it stays true even if the user then
        // exits from the reject dialog.
        MCCHelper.getInstance().saveLastValidMcc(mcc);
        BrowserPrefs.getInstance(context).setPolicyGdprRequired(true);
        showPolicyDialog(context, listener);
    }

    public static void showPolicyDialog(final Context context, final OnGDPRListener listener) {

        // The dialogs need an Activity window; for any other Context the method returns without
        // showing anything or calling the listener.
        if (!(context instanceof Activity)) {
            Logger.debug(TAG, "show policy dialog not an activity, return.");
            return;
        }
        Logger.debug(TAG, "show policy dialog!");
        final int reportVariant;
        // A count of 0 gives variant 1 and any higher count gives 3. The value is fixed here, so
        // every report from this dialog's buttons carries the same variant.
        int prevShownCount = BrowserPrefs.getInstance(context).getPolicyGdprEnableCount();
        if (prevShownCount > 0) {// shown before
            reportVariant = 3;
        } else {// first shown
            reportVariant = 1;
        }

        final GdprDialog gdprDialog = GdprDialog.createPagedDialog(context);
        gdprDialog.setActionText(R.string.kc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GdprDialogReport.report((byte) reportVariant, (byte) 2);
                onPolicyAgreed(context, listener);
            }
        }, 5);
        gdprDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first leaves only one dialog tracked before the reject dialog
                // replaces currentDialog.
                finishCurrentDialog();

                GdprDialogReport.report((byte)reportVariant, (byte)3);
                showRejectDialog(context, listener);
            }
        });

        // The pager height is set before show, so the first layout already uses it.
        adjustDialogHeight(gdprDialog);

        // The shown event (action byte 1) is reported before show(). The holder is stored
        // afterwards so resumePolicyDialog can read the dialog's mode.
        GdprDialogReport.report((byte)reportVariant, (byte)1);
        gdprDialog.show();
        currentDialog = new DialogHolder(gdprDialog, listener);
    }

    /**
     * Reports from this dialog use variant 4, whichever variant the policy dialog used.
     */
    private static void showRejectDialog(final Context context, final OnGDPRListener listener) {
        final GdprDialog gdprDialog = GdprDialog.createCompactDialog(context);
        gdprDialog.setActionText(R.string.kd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GdprDialogReport.report((byte) 4, (byte) 2);
                onPolicyAgreed(context, listener);
            }
        }, 5);
        gdprDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The process ends with exit code 0 without calling the listener, so callers never
                // receive a refusal result.
                finishCurrentDialog();
                // leave app
                System.exit(0);
            }
        });

        GdprDialogReport.report((byte) 4, (byte)1);
        gdprDialog.show();
        currentDialog = new DialogHolder(gdprDialog, listener);
    }

    private static void onPolicyAgreed(Context context, OnGDPRListener listener) {
        // Dismissal comes first, so the listener runs with no consent dialog on screen.
        finishCurrentDialog();

        // The stored flag and the raised count make later checkGdpr and resumePolicyDialog calls
        // return early. Ad consent is set before the listener runs.
        BrowserPrefs.getInstance(context).setPolicyGdprEnable(true);
        BrowserPrefs.getInstance(context).incrementPolicyGdprEnableCount();
        AdSdkManager.getInstance().setAdDataConsent(true);
        if (listener != null) listener.onResult(true, true);
    }

    /**
     * Landscape (width greater than height) gives the pager 150dp; otherwise it gets 248dp, so a
     * square screen counts as portrait. This assumes the pager already has layout params, since
     * their height field is written directly.
     */
    private static void adjustDialogHeight(GdprDialog dialog) {
        View view = dialog.getViewPager();
        int screenWidth = ScreenUtils2.getScreenWidth();
        int screenHeight = ScreenUtils2.getScreenHeight();
        int defaultHeight = ScreenUtils2.dpToPx(248.0F);
        int height = screenWidth > screenHeight ? ScreenUtils2.dpToPx(150.0F) : defaultHeight;
        view.getLayoutParams().height = height;
    }

    /**
     * Rebuilds an interrupted dialog using the context passed in here. It does nothing once
     * consent is stored or when no dialog has been tracked.
     */
    public static void resumePolicyDialog(final Context context) {
        if (hasAcceptedPolicy()){
            return;
        }

        if (currentDialog != null) {
            // The listener and mode are read before finishCurrentDialog because dismissAndRelease
            // clears the holder's fields.
            final OnGDPRListener listener = currentDialog.listener;
            final int mode = currentDialog.dialog.getMode();
            finishCurrentDialog();
            if (mode == 1) { // accept
                showPolicyDialog(context, listener);
            } else { // reject
                showRejectDialog(context, listener);
            }
        }
    }

    /**
     * Flags the holder, then dismisses its dialog and drops both references. currentDialog itself
     * keeps pointing at the emptied holder.
     */
    private static void finishCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.markDismissed();
            currentDialog.dismissAndRelease();
        }
    }

    private static class DialogHolder {
        private GdprDialog dialog;
        private OnGDPRListener listener;
        private boolean dismissed = false;

        private DialogHolder(GdprDialog dialog, OnGDPRListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }

        private void markDismissed() {
            dismissed = true;
        }

        private void dismissAndRelease() {
            // The dialog is dismissed only if still showing, but both references are cleared in
            // either case.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            listener = null;
        }
    }
}
