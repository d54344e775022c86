/*
 * Privacy page with two switches, do-not-track and accept-cookies, each mirroring a SettingsModel
 * flag. setUp binds both switches and registers this view as their listener, then onResume loads
 * the stored values. Each toggle writes the model and then logs result code 31 or 32 with on or
 * off.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.view.impl.KCheckBox;
import com.drarivik.browser.view.impl.KSwitchButton;
import com.telbenex.cc.R;

public class PrivacySettingView extends ToolkitContentView implements KSwitchButton.OnKCheckBoxOnCheckListener {

    private KCheckBox trackingSwitch;
    private KCheckBox cookieSwitch;

    public PrivacySettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PrivacySettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivacySettingView(Context context) {
        super(context);
    }

    @Override
    public void setTitle(Activity activity) {
        activity.setTitle(R.string.uz);
    }

    @Override
    public void setUp() {
        trackingSwitch = (KCheckBox) findViewById(R.id.iz);
        cookieSwitch = (KCheckBox) findViewById(R.id.a1n);
        trackingSwitch.setOnCheckListener(this);
        cookieSwitch.setOnCheckListener(this);
        onResume();
        SettingReport.reportSettingCategory(30);
    }

    @Override
    public void onResume() {
        cookieSwitch.setChecked(SettingsModel.getInstance().isAcceptCookies());
        trackingSwitch.setChecked(SettingsModel.getInstance().isDoNotTrack());
    }

    @Override
    public void onCheckChanged(View child, boolean checkState) {
        switch (child.getId()) {
        case R.id.iz:
            SettingsModel.getInstance().setDoNotTrack(checkState);
            if (checkState) {
                SettingReport.reportSettingResult(31, "on");
            } else {
                SettingReport.reportSettingResult(31, "off");
            }
            break;
        case R.id.a1n:
            SettingsModel.getInstance().setAcceptCookies(checkState);
            if (checkState) {
                SettingReport.reportSettingResult(32, "on");
            } else {
                SettingReport.reportSettingResult(32, "off");
            }
            break;
        default:
            break;
        }
    }

}
