/*
 * Shows a six-checkbox clear-data dialog preloaded with the user's last choices. On confirm it
 * saves the new choices to SettingsModel and clears each selected kind of data. Checkbox order is
 * history, cache, location, passwords, cookies, tabs throughout. Analytics events are sent when
 * the dialog opens and when it closes, with the selections packed into a bit mask by encodeFlags.
 */
package com.drarivik.browser.cleardata;

import android.content.Context;
import android.widget.Toast;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.telbenex.cc.R;

import java.util.HashMap;

public class ClearDataHelper {

	/**
	 * Persists every choice before acting, so the next dialog opens with these boxes pre-checked
	 * even for kinds not cleared now.
	 */
	private static void applySettings(final boolean clearBrowseHistory,
			final boolean clearCache, final boolean clearPasswords,
			final boolean clearLocationAccess, final boolean clearCookies, final boolean clearTabs) {
		
	    SettingsModel.getInstance().setClearHistoryRecord(clearBrowseHistory);
	    SettingsModel.getInstance().setClearPageCache(clearCache);
	    SettingsModel.getInstance().setClearLocationInfo(clearLocationAccess);
	    SettingsModel.getInstance().setClearPwd(clearPasswords);
	    SettingsModel.getInstance().setClearCookie(clearCookies);
	    SettingsModel.getInstance().setClearTabs(clearTabs);
	    
		SettingsModel SettingModel = SettingsModel.getInstance();
		if (clearBrowseHistory) {
			SettingModel.clearBrowsingHistory();
		}
		
		if (clearCache) {
			SettingModel.clearCache();
		}
		
		if (clearLocationAccess) {
			SettingModel.clearLocationAccess();
		}
		
		if (clearPasswords) {
			//这里同时清除了密码和表单
			SettingModel.clearPasswords();
			SettingModel.clearFormData();
		}
		
		if (clearCookies) {
			SettingModel.clearCookies();
		}
		
		if (clearTabs) {
		    SettingModel.closeAllTabs();
		}
		
	}

	public static void showClearDataDialog(final Context context,
			boolean fromSettingMenu) {

	    final boolean bClearHistory = SettingsModel.getInstance().isClearHistoryRecord();
	    final boolean bClearCache = SettingsModel.getInstance().isClearPageCache();
	    final boolean bClearAddress = SettingsModel.getInstance().isClearLocationInfo();
	    final boolean bClearPwd = SettingsModel.getInstance().isClearPwd();
	    final boolean bClearCookies = SettingsModel.getInstance().isClearCookie();
	    final boolean bClearTabs = SettingsModel.getInstance().isClearTabs();
	    // Order matches checkBoxTexts below, index for index.
	    boolean[] ckButton = new boolean[]{
				bClearHistory, bClearCache, bClearAddress, bClearPwd, bClearCookies, bClearTabs
		};

	    // Reports action 1 on opening, with the stored selections; source is 1 from the settings
	    // menu and 2 otherwise.
	    reportClearData((byte)1, encodeFlags(bClearHistory, bClearCache, bClearPwd,
                bClearAddress, bClearCookies, bClearTabs), fromSettingMenu ? (byte)1 : (byte)2);

		final SmartDialog clearDataDialog = new SmartDialog(context);
		String title = context.getString(R.string.clear_data_title);
		String[] buttons = new String[] { context.getString(R.string.clear_data_confirm),
				context.getString(R.string.clear_data_cancel) };

		String[] checkBoxTexts = new String[] {
				context.getString(R.string.clear_data_history),
				context.getString(R.string.clear_data_cache),
				context.getString(R.string.clear_data_location),
				context.getString(R.string.clear_data_passwords),
				context.getString(R.string.clear_data_cookies),
				context.getString(R.string.clear_data_tabs)
		};

		clearDataDialog.setupDialogNoSubtitle(4, title, checkBoxTexts, buttons);

		clearDataDialog
				.setDialogListener(new SmartDialog.KSmartDialogListener() {
					@Override
					public void onDialogClosed(int whichButton, boolean[] ckBoxes) {
					    // Fewer than six states cannot be mapped to the six kinds, so the close is
					    // ignored and not reported either.
					    if (ckBoxes == null || ckBoxes.length < 6) {
					        return;
					    }
					    
						if (0 == whichButton) {
							final boolean bClearHistory = ckBoxes[0];
							final boolean bClearCache = ckBoxes[1];
							// Passwords is checkbox 3 and location checkbox 2, matching the label
							// order; applySettings takes passwords before location.
							final boolean bClearPwd = ckBoxes[3];
							final boolean bClearAddress = ckBoxes[2];
							final boolean bClearCookies = ckBoxes[4];
							final boolean bClearTabs = ckBoxes[5];

							// From the settings menu the clearing is posted to the browser
							// controller and no toast is shown; otherwise it runs inline before
							// the toast.
							if (fromSettingMenu) {
								BrowserActivity
										.getInstance()
										.getController()
										.post(
												new Runnable() {
													@Override
													public void run() {
														applySettings(bClearHistory, bClearCache,
														        bClearPwd, bClearAddress, bClearCookies,
														        bClearTabs);
													}
												});
							} else {
								applySettings(bClearHistory, bClearCache,
								        bClearPwd, bClearAddress, bClearCookies,
								        bClearTabs);
								Toast.makeText(KApplication.getInstance(),
										R.string.clear_data_done, Toast.LENGTH_SHORT)
										.show();
							}
						}
						
						// Button index 1 reports action 2; index 0 and any other index report 3.
						// The content mask is sent even when nothing was cleared.
						byte action = 1 == whichButton ? (byte) 2 : (byte) 3;
						byte content = encodeFlags(ckBoxes[0], ckBoxes[1], ckBoxes[3], 
						        ckBoxes[2], ckBoxes[4], ckBoxes[5]);
						byte source = fromSettingMenu ? (byte)1 : (byte)2;
						reportClearData(action, content, source);
					}

				});

		clearDataDialog.setAutoDismiss(true);
		
		clearDataDialog.setCheckedStates(ckButton);

		clearDataDialog.show();
	}

	/**
	 * Sets one bit per kind: history 0x01, cache 0x02, location 0x04, passwords 0x08, cookies
	 * 0x10, tabs 0x20. For example history plus cookies gives 0x11, reported as "17"; all six give
	 * 0x3F, 63, which stays positive in a byte.
	 */
	private static byte encodeFlags(boolean bClearHistory,
            boolean bClearCache, boolean bClearPwd, boolean bClearAddress, 
            boolean bClearCookies, boolean bClearTabs) {
	    byte content = 0;
	    if (bClearHistory) {
	        content |= 0x01;
	    }
	    if (bClearCache) {
	        content |= 0x02;
	    }
	    if (bClearPwd) {
            content |= 0x08;
        }
	    if (bClearAddress) {
	        content |= 0x04;
	    }
	    if (bClearCookies) {
	        content |= 0x10;
	    }
	    if (bClearTabs) {
	        content |= 0x20;
	    }
	    return content;
    }

    /**
     * Sends all three codes as decimal strings under the keys action, content and source.
     */
    private static void reportClearData(byte action, byte content, byte source) {
	    HashMap<String, String> map = new HashMap<String, String>();
	    map.put("action", String.valueOf(action));
	    map.put("content", String.valueOf(content));
	    map.put("source", String.valueOf(source));
	    ReportHelper.reportEvent("cmbrowser_cleardata", map);
	}
}
