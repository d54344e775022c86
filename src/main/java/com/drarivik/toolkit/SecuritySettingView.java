/*
 * Shows a fraud-prevention switch backed by SettingsModel, plus a row that replaces the activity's
 * content with another layout, and reports views and changes through SettingReport. setUp wires
 * both listeners and then calls onResume, which loads the stored flag into the checkbox; onResume
 * runs again on return so the switch follows the saved value.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.view.impl.KActivitySpinner;
import com.drarivik.browser.view.impl.KCheckBox;
import com.drarivik.browser.view.impl.KSwitchButton;
import com.telbenex.cc.R;

public class SecuritySettingView extends ToolkitContentView implements
		View.OnClickListener, KSwitchButton.OnKCheckBoxOnCheckListener {

	private KActivitySpinner spinner;
	private KCheckBox checkBox;

	public SecuritySettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SecuritySettingView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SecuritySettingView(Context context) {
		super(context);
	}

	@Override
	public void setTitle(Activity activity) {
		activity.setTitle(R.string.v7);
	}

	@Override
	public void setUp() {

		spinner = (KActivitySpinner) findViewById(R.id.co);
		checkBox = (KCheckBox) findViewById(R.id.l4);

        checkBox.setOnCheckListener(this);
        spinner.setOnClickListener(this);

        onResume();

		SettingReport.reportSettingCategory(40);
		
	}

    @Override
    public void onResume() {
        checkBox.setChecked(SettingsModel.getInstance().isFraudPrevention());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.co:
			((Activity) getContext()).setContentView(R.layout.x);
			SettingReport.reportSettingResult(41, "");
			break;
		default:
			break;
		}
	}

    @Override
    public void onRevealed() {
        SettingReport.reportSettingCategory(40);
    }

	@Override
	public void onCheckChanged(View view, boolean status) {
		switch (view.getId()) {
		case R.id.l4:
			// The stored flag is written first, then reported under code 42 as "on" or "off".
			SettingsModel.getInstance().setFraudPrevention(status);
			if (status) {
			    SettingReport.reportSettingResult(42, "on");
			}
			else {
			    SettingReport.reportSettingResult(42, "off");
			}
			break;
		default:
			break;
		}
	}

	public static boolean isPackageInstalled(Context ctx, String pkgName) {
		boolean ret = false;
		try {
			// A null context or package name gives false; any exception from getPackageInfo, such
			// as an unknown package, also gives false, so true means only that the lookup
			// succeeded.
			if (ctx == null || pkgName == null) {
				return ret;
			}
			ctx.getPackageManager().getPackageInfo(pkgName,
					PackageManager.GET_GIDS);
			ret = true;

		} catch (Exception e) {

		}

		return ret;
	}

}
