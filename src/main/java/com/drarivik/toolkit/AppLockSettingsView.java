/*
 * Runs the app-lock settings page: a lock on/off checkbox plus change-password, security-question
 * and lock-timing rows, all backed by the LockPatternSettings singleton. setUp finds the views,
 * marks the session verified when a password exists, and calls onResume. When isPatternUnlocked()
 * returns true, onResume hides the page and starts an unlock screen with request code 1; otherwise
 * it sends the page report. onActivityResult then clears verification and either shows the page
 * again or backs out. Each activity started here is chosen between an Ext variant and a plain one
 * by isBrowserStorage().
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.drarivik.app_lock.lockpattern.ExtSetAppLockActivity;
import com.drarivik.app_lock.lockpattern.ExtSetAppLockQuestionActivity;
import com.drarivik.app_lock.lockpattern.ExtUnLockActivity;
import com.drarivik.app_lock.lockpattern.LockPatternSettings;
import com.drarivik.app_lock.lockpattern.SetAppLockActivity;
import com.drarivik.app_lock.lockpattern.SetAppLockQuestionActivity;
import com.drarivik.app_lock.lockpattern.UnLockActivity;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.report.LockerSettingsReport;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.smart.widget.SmartPopupWindow;
import com.drarivik.browser.utils.ViewUtils;
import com.drarivik.browser.view.impl.KButtonItem;
import com.drarivik.browser.view.impl.KCheckBox;
import com.drarivik.browser.view.impl.KSwitchButton;
import com.telbenex.cc.R;

public class AppLockSettingsView extends ToolkitContentView implements View.OnClickListener, KSwitchButton.OnKCheckBoxOnCheckListener {

    private KButtonItem setQuestionItem;
    private KButtonItem changePasswordItem;
    private KButtonItem lockTimingItem;
    private KCheckBox lockCheckBox;

    /**
     * Resolved once per instance from the app context. getLockTiming() indexes this two-entry array
     * directly, so it must be 0 or 1.
     */
    private final String[] lockTimingOptions = { BrowserEngine.getAppContext().getResources()
            .getString(R.string.n4),
            BrowserEngine.getAppContext().getResources()
                    .getString(R.string.n3) };

    public AppLockSettingsView(Context context) {
        super(context);
    }

    public AppLockSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppLockSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTitle(Activity activity) {
        activity.setTitle(R.string.vg);
    }

    @Override
    public void setUp() {
        super.setUp();
        // Verification is set here, before onResume runs, and only when a password already exists.
        if (LockPatternSettings.getInstance().hasPassword()) {
            LockPatternSettings.getInstance().setVerified(true);
        }
        lockCheckBox = (KCheckBox) findViewById(R.id.x8);
        changePasswordItem = (KButtonItem) findViewById(R.id.x_);
        setQuestionItem = (KButtonItem) findViewById(R.id.xa);
        lockTimingItem = (KButtonItem) findViewById(R.id.xj);

        lockCheckBox.setOnCheckListener(this);
        changePasswordItem.setOnClickListener(this);
        setQuestionItem.setOnClickListener(this);
        lockTimingItem.setOnClickListener(this);

        // onResume is called by hand so the first render follows the same path as a later return
        // to the page; the views must be assigned above before this call.
        onResume();

        SettingReport.reportSettingCategory(41);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page report is sent only when no unlock screen is about to be started.
        if (!LockPatternSettings.getInstance().isPatternUnlocked()) {
            // The third byte is the lock timing plus one, so 0 is reported as 1. The second byte is
            // 1 with a password and 2 without.
            LockerSettingsReport.reportLockerSettingsFull(
                    (byte) 1,
                    LockPatternSettings.getInstance().hasPassword() ? (byte) 1
                            : (byte) 2,
                    (byte)(LockPatternSettings.getInstance().getLockTiming() + 1));
        }
        if (LockPatternSettings.getInstance().isPatternUnlocked()) {
            // The page is made fully transparent while the unlock screen runs, not removed, and
            // onActivityResult makes it visible again on success.
            setAlpha(0);
            Activity activity = (Activity) getContext();
            Intent i = new Intent(activity,
                    LockPatternSettings.getInstance().isBrowserStorage() ? ExtUnLockActivity.class
                            : UnLockActivity.class);
            i.putExtra("enter_unlocked", 5);
            // Request code 1 is the code onActivityResult checks for.
            activity.startActivityForResult(i, 1);
            activity.overridePendingTransition(R.anim.n, 0);
        }
        // The title, checked state and enabled state of the other rows all follow hasPassword(),
        // so they are refreshed together on every resume.
        lockCheckBox.setTitle(getContext().getResources()
                .getString(LockPatternSettings.getInstance().hasPassword() ? R.string.vf : R.string.ve));
        lockCheckBox.setChecked(LockPatternSettings.getInstance().hasPassword());
        setButtonEnable(LockPatternSettings.getInstance().hasPassword());
        lockTimingItem.setContent(lockTimingOptions[LockPatternSettings.getInstance().getLockTiming()]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Verification is cleared when the unlock screen returns, whatever its result; any result
        // other than RESULT_OK backs out of the page.
        if (requestCode == 1) {
            LockPatternSettings.getInstance().setVerified(false);
            if (resultCode == Activity.RESULT_OK) {
                setAlpha(1);
            } else {
                ((Activity) getContext()).onBackPressed();
            }
        }
    }

    @Override
    public void onCheckChanged(View view, boolean isChecked) {
        switch (view.getId()) {
        case R.id.x8:
            // Checking the box reports action 2 with 1 and then opens password setup. Unchecking
            // clears nothing at this point and only asks for confirmation.
            if (isChecked) {
                LockerSettingsReport.reportLockerSettingsFull((byte) 2,
                        (byte) 1, (byte) 0);
                openSetPassword();
            } else {
                showDisableLockDialog();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Builds a two-button confirmation. Button 0 resets the lock, reports action 2 with 2, and
     * puts the checkbox, its title and the other rows into the no-password state.
     */
    private void showDisableLockDialog() {
        final Context context = getContext();
        SmartDialog sd = new SmartDialog(context);
        sd.setupDialogNoSubtitle(1, context.getString(R.string.qo), null,
                new String[] { context.getString(R.string.p), context.getString(R.string.ct) });
        sd.setDialogListener(new SmartDialog.KSmartDialogListener() {

            @Override
            public void onDialogClosed(int buttonIndex, boolean[] checkState) {
                if (buttonIndex == 0) {
                    LockerSettingsReport.reportLockerSettingsFull(
                            (byte) 2, (byte) 2, (byte) 0);
                    LockPatternSettings.getInstance().reset(context);
                    lockCheckBox.setTitle(getContext().getResources().getString(R.string.ve));
                    lockCheckBox.setChecked(false);
                    setButtonEnable(false);
                    Toast.makeText(getContext(), R.string.qq, Toast.LENGTH_SHORT).show();
                } else {
                    // Any other button sets the box back to checked, because it was already
                    // unchecked when the dialog opened.
                    lockCheckBox.setChecked(true);
                }
            }
        });
        sd.show();
    }

    private void showLockTimingPopup() {
        SmartPopupWindow popup = new SmartPopupWindow(getContext());
        popup.showForType(1);
        // Preselects the stored timing, so a stored 1 highlights the second option.
        popup.setChoices(lockTimingOptions, LockPatternSettings.getInstance().getLockTiming());
        popup.setItemSelectedListener(new SmartPopupWindow.KSmartPopupItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // An out-of-range index changes nothing, but the report is still sent with the
                // stored lock timing plus one.
                if (index >= 0 && index < lockTimingOptions.length) {
                    LockPatternSettings.getInstance().setLockTiming(index);
                    lockTimingItem.setContent(lockTimingOptions[index]);
                }
                // The report uses action 5 and the timing read back after any change, plus one, so
                // picking position 0 reports 1.
                LockerSettingsReport.reportLockerSettingsFull((byte) 5,
                        (byte) 0,
                        (byte)(LockPatternSettings.getInstance().getLockTiming() + 1));
            }

        });
        ViewUtils.showPopup(popup, lockTimingItem, 0, -50, true);
    }

    /**
     * Toggles clickability and colours of the three dependent rows together; the colours are
     * passed as resource ids, not resolved colour values.
     */
    private void setButtonEnable(boolean enable) {
        if (enable) {
            setQuestionItem.setClickable(true);
            changePasswordItem.setClickable(true);
            lockTimingItem.setClickable(true);
            changePasswordItem.setTitleColor(R.color.c);
            setQuestionItem.setTitleColor(R.color.c);
            lockTimingItem.setTitleColor(R.color.c);
            lockTimingItem.setContentTextColor(R.color.b0);
        } else {
            setQuestionItem.setClickable(false);
            changePasswordItem.setClickable(false);
            lockTimingItem.setClickable(false);
            changePasswordItem.setTitleColor(R.color.t);
            setQuestionItem.setTitleColor(R.color.t);
            lockTimingItem.setTitleColor(R.color.t);
            lockTimingItem.setContentTextColor(R.color.u);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.x_:
            // Action 3 is reported before the password screen opens; the security-question row
            // reports action 4 instead.
            LockerSettingsReport.reportLockerSettings((byte) 3);
            openSetPassword();
            break;
        case R.id.xa:
            LockerSettingsReport.reportLockerSettings((byte) 4);
            Activity activity = (Activity) getContext();
            Intent i = new Intent(activity,
                    LockPatternSettings.getInstance().isBrowserStorage() ? ExtSetAppLockQuestionActivity.class
                            : SetAppLockQuestionActivity.class);
            // Passes question_page_type 3 to the question screen, which opens with animations n
            // and m.
            i.putExtra("question_page_type", 3);
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.n, R.anim.m);
            break;
        case R.id.xj:
            showLockTimingPopup();
            break;

        default:
            break;
        }
    }

    /**
     * Shared by the checkbox and the change-password row. The screen is started without a result,
     * so any change shows up on the next onResume.
     */
    private void openSetPassword() {
        Activity activity = (Activity) getContext();
        activity.startActivity(new Intent(activity,
                LockPatternSettings.getInstance().isBrowserStorage() ? ExtSetAppLockActivity.class
                        : SetAppLockActivity.class));
        activity.overridePendingTransition(R.anim.n, 0);
    }

}
