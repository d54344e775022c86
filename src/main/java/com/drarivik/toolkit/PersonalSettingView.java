/*
 * Settings page for remember-password, auto-login, sync and preview switches, plus a reset row and
 * a save-password choice row. setUp binds the controls, registers this view as their listener,
 * labels the save-password row from the stored index, then calls onResume to load the switch
 * states from SettingsModel. Each toggle writes the model and logs result code 21 to 24 with on or
 * off. The save-password menu reports back through choiceListener, which writes and relabels only
 * when the index really changes.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.browser.cleardata.ClearDataHelper;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.screen.controller.ChoiceSavePasswordController;
import com.drarivik.browser.view.impl.KButtonItem;
import com.drarivik.browser.view.impl.KCheckBox;
import com.drarivik.browser.view.impl.KSwitchButton;
import com.telbenex.cc.R;
import ks.cm.antivirus.privatebrowsing.login.JsEngine;

public class PersonalSettingView extends ToolkitContentView implements View.OnClickListener, KSwitchButton.OnKCheckBoxOnCheckListener {

    private KCheckBox rememberPasswordSwitch;
    private KCheckBox autoLoginSwitch;
    private KCheckBox syncSwitch;
    private KCheckBox previewSwitch;

    private KButtonItem resetItem;
    private KButtonItem savePasswordItem;

    public PersonalSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PersonalSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalSettingView(Context context) {
        super(context);
    }

    @Override
    public void setTitle(Activity activity) {
        activity.setTitle(R.string.uv);
    }

    @Override
    public void setUp() {
        rememberPasswordSwitch = (KCheckBox) findViewById(R.id.h8);
        autoLoginSwitch = (KCheckBox) findViewById(R.id.lv);
        syncSwitch = (KCheckBox) findViewById(R.id.g1);
        previewSwitch = (KCheckBox) findViewById(R.id.vj);
        resetItem = (KButtonItem) findViewById(R.id.g4);

        rememberPasswordSwitch.setOnCheckListener(this);
        autoLoginSwitch.setOnCheckListener(this);
        syncSwitch.setOnCheckListener(this);
        previewSwitch.setOnCheckListener(this);
        resetItem.setOnClickListener(this);

        savePasswordItem = (KButtonItem) findViewById(R.id.w8);
        // The save-password row is shown only when the JS interface is supported. Stored indices
        // 0, 1 and 2 map to three label strings; any other value leaves the row's text as laid
        // out.
        if (JsEngine.isJsInterfaceSupported()) {
            int savePasswordIndex = SettingsModel.getInstance().getSavePasswordIndex();
            if (savePasswordIndex == 0) {
                savePasswordItem.setContent(getResources().getString(R.string.sc));
            } else if (savePasswordIndex == 1) {
                savePasswordItem.setContent(getResources().getString(R.string.sd));
            } else if (savePasswordIndex == 2) {
                savePasswordItem.setContent(getResources().getString(R.string.se));
            }
        } else {
            savePasswordItem.setVisibility(View.GONE);
        }
        savePasswordItem.setOnClickListener(this);

        // Loads the four switches after their listeners are registered.
        onResume();
        SettingReport.reportSettingCategory(20);
    }

    @Override
    public void onResume() {
        rememberPasswordSwitch.setChecked(SettingsModel.getInstance().isRememberPasswords());
        autoLoginSwitch.setChecked(SettingsModel.getInstance().isAutoLoginEnabled());
        syncSwitch.setChecked(SettingsModel.getInstance().isSyncEnabled());
        previewSwitch.setChecked(SettingsModel.getInstance().isPreviewEnabled());
    }

    @Override
    public void onCheckChanged(View child, boolean checkState) {
        switch (child.getId()) {
        case R.id.h8:
            SettingsModel.getInstance().setRememberPasswords(checkState);
            if (checkState) {
                SettingReport.reportSettingResult(21, "on");
            } else {
                SettingReport.reportSettingResult(21, "off");
            }
            break;
        case R.id.lv:
            SettingsModel.getInstance().setAutoLoginEnabled(checkState);
            if (checkState) {
                SettingReport.reportSettingResult(22, "on");
            } else {
                SettingReport.reportSettingResult(22, "off");
            }
            break;
        case R.id.g1:
            SettingsModel.getInstance().setSyncEnabled(checkState);
            if (checkState) {
                SettingReport.reportSettingResult(23, "on");
            } else {
                SettingReport.reportSettingResult(23, "off");
            }
            break;
        case R.id.vj:
            SettingsModel.getInstance().setPreviewEnabled(checkState);
            if (checkState) {
                SettingReport.reportSettingResult(24, "on");
            } else {
                SettingReport.reportSettingResult(24, "off");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.g4:
            // Opens the shared clear-data dialog; code 26 is logged when the dialog opens, not
            // when data is cleared.
            ClearDataHelper.showClearDataDialog(getContext(), false);
            SettingReport.reportSettingResult(26, "");
            break;
        case R.id.w8:
            // Hands the menu choiceListener and the row itself; code 25 with an empty label is
            // logged on open, and the actual choice is logged later through reportChoice.
            ChoiceSavePasswordController.showSavePasswordMenu(getContext(), choiceListener, savePasswordItem);
            SettingReport.reportSettingResult(25, "");
            break;
        default:
            break;
        }
    }

    /**
     * Built when the view is constructed, before setUp has set savePasswordItem, so it depends on
     * callbacks arriving only after setUp, which the click path ensures.
     */
    private ChoiceSavePasswordController.ChoiceChangeListener choiceListener = new ChoiceSavePasswordController.ChoiceChangeListener() {

        @Override
        public void onChoiceChanged(String choice, int index) {
            // Picking the current option again does nothing. For example, stored 1 and chosen 1
            // give no write, no relabel and no report.
            if (SettingsModel.getInstance().getSavePasswordIndex() != index) {
                SettingsModel.getInstance().setSavePasswordIndex(index);

                // The report labels are fixed English strings that do not depend on the localized
                // row text.
                if (index == 0) {
                    savePasswordItem.setContent(getResources().getString(R.string.sc));
                    reportChoice("Always Ask");
                } else if (index == 1) {
                    savePasswordItem.setContent(getResources().getString(R.string.sd));
                    reportChoice("Auto Save");
                } else if (index == 2){
                    savePasswordItem.setContent(getResources().getString(R.string.se));
                    reportChoice("Never Save");
                }
            }
        }
    };

    /**
     * Uses the same code 25 as the click on the row; the two are told apart by the non-empty
     * choice label.
     */
    private void reportChoice(String choice) {
        SettingReport.reportSettingResult(25, choice);
    }

}
