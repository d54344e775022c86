/*
 * A full-screen dialog fragment that hosts the unlock pattern view. The unlockSource argument
 * decides which flag is cleared on unlock and what Back does. On unlock it clears the app-quit
 * flag for source 4 or the locked flag for sources 5 and 6, calls the listener and dismisses. A
 * cancel from the unlock view opens the security-question screen with page type 2 and the same
 * source. Branding and background switch when LockPatternSettings reports browser storage.
 */
package com.drarivik.app_lock.lockpattern;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ICMBExtension;
import com.telbenex.cc.R;

public class AppLockDialog extends DialogFragment implements DialogInterface.OnKeyListener, UnLockedView.OnUnLockListener {

    private IAppLock.OnUnlockedListener unlockListener;
    private View rootView;
    /**
     * Stays 0 when no source is given; 4, 5 and 6 get their own handling in onUnlocked and
     * handleBackKey.
     */
    private int unlockSource = 0;

    /**
     * The source goes into the arguments so it survives recreation, while the listener is only a
     * field set here.
     */
    public static AppLockDialog newInstance(int unlockSource, IAppLock.OnUnlockedListener listener) {
        AppLockDialog dialog = new AppLockDialog();
        Bundle args = new Bundle();
        args.putInt("enter_unlocked", unlockSource);
        dialog.setArguments(args);
        dialog.setUnlockListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        unlockSource = getArguments().getInt("enter_unlocked", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.h3, container);

        setupUnLockView();

        return rootView;
    }

    private void setupUnLockView() {
        UnLockedView unLockedView = (UnLockedView) rootView.findViewById(R.id.a1i);
        unLockedView.setOnUnLockListener(this);
        unLockedView.initViews();

        // Background color follows the same browser-storage check as the branding.
        unLockedView.setBackgroundColor(
                getResources().getColor(LockPatternSettings.getInstance().isBrowserStorage() ? R.color.cc : R.color.i5));

        setupBrandView();
    }

    private void setupBrandView() {
        final TextView title = (TextView) rootView.findViewById(R.id.cq);
        final ImageView logo = (ImageView) rootView.findViewById(R.id.cp);

        if (LockPatternSettings.getInstance().isBrowserStorage()) {
            ICMBExtension ext = ExtManager.getInstance().
                    getExtensionByPackage("cmbrowser.ext.fbdownloader");
            title.setText("CM Browser FB Downloader");

            // Glide loads the extension's thumbnail into the logo asynchronously.
            Glide.with(this).load(ext.getThumbUrl()).into(logo);
        } else {
            logo.setImageResource(R.drawable.f);
            title.setText("CM Browser");
        }
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        // Set up before super.onStart shows the dialog. Outside touches and cancel are turned off,
        // so Back goes through onKey.
        dialog.getWindow().setWindowAnimations(R.style.l);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(this);

        super.onStart();
    }

    public void setUnlockListener(IAppLock.OnUnlockedListener l) {
        unlockListener = l;
    }

    @Override
    public void onCancel() {
        if (rootView != null) {
            Context ctx = rootView.getContext();
            if (ctx != null) {
                Intent intent = new Intent(ctx,
                        LockPatternSettings.getInstance().isBrowserStorage() ?
                                ExtSetAppLockQuestionActivity.class :
                                SetAppLockQuestionActivity.class);
                intent.putExtra("question_page_type", 2);
                intent.putExtra("enter_unlocked", unlockSource);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onUnlocked() {
        // Source 4 clears the app-quit flag that CustomActivity checks; sources 5 and 6 clear the
        // locked flag it sets.
        if (unlockSource == 4) {
            BrowserPrefs.getInstance(KApplication.getInstance()).setAppQuit(false, true);
        } else if (unlockSource == 5 ||
                unlockSource == 6) {
            BrowserPrefs.getInstance(KApplication.getInstance()).setLocked(false);
        }

        if (unlockListener != null) {
            unlockListener.onUnlocked();
        }
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackKey();
        }
        return false;
    }

    private boolean handleBackKey() {
        if (unlockSource == 6) {
            // Go to the home screen instead of leaving the lock
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else if (unlockSource == 4) {
            dismiss();
            return true;
        }

        // Other sources leave the key unhandled, and because the dialog cannot be canceled, Back
        // then does nothing.
        return false;
    }
}
