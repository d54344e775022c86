/*
 * Settings screen with three switches for home page modules: an ad setting, the most visited
 * section and a search buzz section. setUp decides whether the ad switch is shown at all, forcing
 * the stored ad setting on when it is hidden, then calls onResume to load all three switch states
 * from preferences. onCheckChanged writes each change back to its store and reports it as a
 * setting event, and for the ad switch also posts a ToggleEvent on the browser controller's event
 * bus.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.events.ToggleEvent;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.HomepageReport2;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.UIUtil;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.view.impl.KCheckBox;
import com.drarivik.browser.view.impl.KSwitchButton;
import com.telbenex.cc.R;

import java.util.HashMap;

public class HomeModuleManagerSettingView extends ToolkitContentView implements
        KSwitchButton.OnKCheckBoxOnCheckListener {

    public HomeModuleManagerSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeModuleManagerSettingView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeModuleManagerSettingView(Context context) {
        super(context);
    }

    private KCheckBox mainCheckBox;
    private KCheckBox secondCheckBox;
    private KCheckBox thirdCheckBox;

    @Override
    public void setTitle(Activity activity) {
        activity.setTitle(R.string.ky);
    }

    @Override
    public void setUp() {
        mainCheckBox = ((KCheckBox) findViewById(R.id.a_));
        secondCheckBox = ((KCheckBox) findViewById(R.id.rq));
        thirdCheckBox = ((KCheckBox) findViewById(R.id.ma));

        // when the ad switch is hidden, the setting is forced on
        if (!CommonUtils.isNeverUpdated(KApplication.getInstance()
                        .getPackageName())
                || !UIUtil.isAdSwitchDefaultOff()) {
            if (BrowserPrefs.getInstance(KApplication.getInstance()).isHideAdSwitchInHomePage()) {
                BrowserPrefs.getInstance(KApplication.getInstance()).setAdvSettingLocal(true);
                mainCheckBox.setVisibility(GONE);
            } else {
                mainCheckBox.setVisibility(VISIBLE);
                // The listener is attached only when the switch is visible; the other two always
                // get it.
                mainCheckBox.setOnCheckListener(this);
            }
        } else {
            BrowserPrefs.getInstance(KApplication.getInstance()).setHideAdSwitchInHomePage(true);
            BrowserPrefs.getInstance(KApplication.getInstance()).setAdvSettingLocal(true);
            mainCheckBox.setVisibility(GONE);
        }

        secondCheckBox.setOnCheckListener(this);
        thirdCheckBox.setOnCheckListener(this);
        // Reuses onResume so the first display and each later resume load the switches the same
        // way.
        onResume();
    }

    @Override
    public void onResume() {
        mainCheckBox.setChecked(BrowserPrefs.getInstance(getContext())
                .isAdvSettingLocal());
        secondCheckBox.setChecked(SettingsModel.getInstance()
                .isShowHomeMostVisit());
        thirdCheckBox.setChecked(SettingsModel.getInstance().isHomeSearchBuzzEnable());

        // The third switch is still checked from settings even when the build config hides it.
        thirdCheckBox.setVisibility(BrowserConfig.isHomeSearchBuzzEnabled() ? VISIBLE : GONE);
    }

    @Override
    public void onCheckChanged(View v, boolean isChecked) {
        HashMap<String, String> reportParams = new HashMap<String, String>();
        switch (v.getId()) {
            case R.id.a_:
                // Reports whether the ad setting was turned on or off before the new value is
                // saved.
                if (isChecked) {
                    HomepageReport2.report(HomepageReport2.ACTION_8,
                            HomepageReport2.ACTION_82);
                } else {
                    HomepageReport2.report(HomepageReport2.ACTION_8,
                            HomepageReport2.ACTION_83);
                }
                BrowserPrefs.getInstance(getContext()).setAdvSettingLocal(
                        isChecked);
                // The event is posted only when the activity, its controller and event bus all
                // exist; otherwise the change is only saved.
                if (BrowserActivity.getInstance() != null
                        && BrowserActivity.getInstance().getController() != null
                        && BrowserActivity.getInstance().getController()
                        .getEventBus() != null) {
                    BrowserActivity
                            .getInstance()
                            .getController()
                            .getEventBus()
                            .post(new ToggleEvent(
                                    isChecked));
                }

                reportParams.put("action1", "41");
                reportParams.put("action2", "0");
                reportParams.put("action3", "0");
                // Each switch reports result "1" when turned on and "2" when turned off, under its
                // own action1 code.
                reportParams.put("result", isChecked ? "1" : "2");
                ReportHelper.reportEvent("cmbrowser_setting" , reportParams);
                break;

            case R.id.rq:
                SettingsModel.getInstance().setShowHomeMostVisit(
                        Boolean.valueOf(isChecked));

                reportParams.put("action1", "45");
                reportParams.put("action2", "0");
                reportParams.put("action3", "0");
                reportParams.put("result", isChecked ? "1" : "2");
                ReportHelper.reportEvent("cmbrowser_setting" , reportParams);
                break;

            case R.id.ma:
                SettingsModel.getInstance().setHomeSearchBuzzEnable(Boolean.valueOf(isChecked));

                reportParams.put("action1", "46");
                reportParams.put("action2", "0");
                reportParams.put("action3", "0");
                reportParams.put("result", isChecked ? "1" : "2");
                ReportHelper.reportEvent("cmbrowser_setting" , reportParams);
                break;
        }
    }

}
