/*
 * Download settings page with two check boxes, a download-folder entry, a thread-count picker and
 * an ask-before-download picker. onResume copies stored values from SettingsModel and BrowserPrefs
 * into the controls. Each change writes its value back at once and sends usage reports. The folder
 * entry swaps the activity's content to another layout instead of opening a new screen.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.report.DownloadSettingsReport;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.ui.smart.widget.SmartPopupWindow;
import com.drarivik.browser.ui.smart.widget.SmartPopupWindow.KSmartPopupItemSelectedListener;
import com.drarivik.browser.utils.ViewUtils;
import com.drarivik.browser.view.impl.KActivitySpinner;
import com.drarivik.browser.view.impl.KButtonItem;
import com.drarivik.browser.view.impl.KCheckBox;
import com.drarivik.browser.view.impl.KSwitchButton;
import com.telbenex.cc.R;

public class DownloadSettingsView extends ToolkitContentView implements OnClickListener,
    KSwitchButton.OnKCheckBoxOnCheckListener {
  private KCheckBox videoTipBox;
  private KCheckBox notifyBox;
  private KActivitySpinner pathSpinner;
  private KButtonItem threadCountItem;
  private KButtonItem askModeItem;

  /**
   * Set by onBackNavigate; once true, setUp no longer sends the page-opened report.
   */
  private boolean paused = false;

  /**
   * Indexed by the stored ask-before-download index, so that index must be 0 or 1. Field
   * initializers run after the superclass constructor, so mContext holds whatever value that
   * constructor gave it.
   */
  private final String[] modeLabels = new String[] {
      mContext.getString(R.string.tk), mContext.getString(R.string.tl)
  };

  public DownloadSettingsView(Context context) {
    super(context);
  }

  public DownloadSettingsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DownloadSettingsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setTitle(Activity activity) {
    activity.setTitle(R.string.uf);
  }

  @Override
  public void setUp() {
    videoTipBox = (KCheckBox) findViewById(R.id.xg);
    videoTipBox.setOnCheckListener(this);
    notifyBox = (KCheckBox) findViewById(R.id.xe);
    notifyBox.setOnCheckListener(this);
    pathSpinner = (KActivitySpinner) findViewById(R.id.xr);
    pathSpinner.setOnClickListener(this);
    threadCountItem = (KButtonItem) findViewById(R.id.xl);
    threadCountItem.setOnClickListener(this);
    askModeItem = (KButtonItem) findViewById(R.id.x9);
    askModeItem.setOnClickListener(this);

    // Fills the controls from stored values before the opening reports are sent.
    onResume();
    if (!paused) {
      DownloadSettingsReport.reportDownloadSettings(DownloadSettingsReport.typeOne,
          DownloadSettingsReport.resultZero);
    }
    SettingReport.reportSettingCategory(60);
  }

  @Override
  public void onBackNavigate() {
    super.onBackNavigate();
    paused = true;
  }

  @Override
  public void onResume() {
    videoTipBox.setChecked(SettingsModel.getInstance().isDownloadVideoTip());
    // The videoTipBox row is hidden below API 19, but its checked state is still loaded.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      videoTipBox.setVisibility(View.GONE);
    }
    notifyBox.setChecked(SettingsModel.getInstance().isDownloadCompleteTip());
    threadCountItem.setContent(BrowserPrefs.getInstance(mContext).getDownloadTaskThreadNumber() + "");
    askModeItem.setContent(modeLabels[SettingsModel.getInstance().getAskBeforeDownloadIndex()]);
  }

  @Override
  public void onCheckChanged(View checkView, boolean check) {
    // Each box saves its value, then reports it twice: once as resultOne or resultTwo for on or
    // off, and once under code 65 or 64 with "on" or "off".
    switch (checkView.getId()) {
      case R.id.xe:
        SettingsModel.getInstance().setDownloadCompleteTip(check);
        DownloadSettingsReport.reportDownloadSettings(DownloadSettingsReport.typeSix,
            check ? DownloadSettingsReport.resultOne : DownloadSettingsReport.resultTwo);
        if (check) {
          SettingReport.reportSettingResult(65, "on");
        } else {
          SettingReport.reportSettingResult(65, "off");
        }
        break;
      case R.id.xg:
        SettingsModel.getInstance().setDownloadVideoTip(check);
        DownloadSettingsReport.reportDownloadSettings(DownloadSettingsReport.typeFive,
            check ? DownloadSettingsReport.resultOne : DownloadSettingsReport.resultTwo);

        if (check) {
          SettingReport.reportSettingResult(64, "on");
        } else {
          SettingReport.reportSettingResult(64, "off");
        }
        break;
    }
  }

  @Override
  public void onClick(View v) {
    Activity act = (Activity) getContext();
    switch (v.getId()) {
      case R.id.xr:
        // 进入下载位置设置
        Intent inputIntent = new Intent();
        // key_from 1 is the same extra that DownloadSaveStorageView reads as its mode. The flag
        // set below selects that view's settings-flow report codes.
        inputIntent.putExtra("key_from", 1);
        act.setIntent(inputIntent);
        act.setContentView(R.layout.gq);
        SettingsModel.getInstance().setSetDownloadLocationInSettings(true);
        DownloadSettingsReport.reportDownloadSettings(DownloadSettingsReport.typeTwo,
            DownloadSettingsReport.resultZero);
        SettingReport.reportSettingResult(61, "");
        break;
      case R.id.xl: {
        // 进入下载线程设置
        SmartPopupWindow popupWindow = new SmartPopupWindow(mContext);
        // Seven choices for 1 to 7 threads. The stored number minus one is the preselected row,
        // e.g. 3 threads selects row 2.
        final String[] choices = new String[] {
            "\t1", "\t2", "\t3", "\t4", "\t5", "\t6", "\t7",
        };
        popupWindow.showForType(1);
        popupWindow.setChoices(choices,
            BrowserPrefs.getInstance(mContext).getDownloadTaskThreadNumber() - 1);
        popupWindow.setItemSelectedListener(new KSmartPopupItemSelectedListener() {
          @Override
          public void onItemSelected(int position) {
            // Row p stores p + 1 threads, e.g. row 0 stores 1; rows outside the list are ignored.
            final int number = (position + 1);
            if (position >= 0 && position < choices.length) {
              BrowserPrefs.getInstance(mContext).setDownloadTaskThreadNumber(number);
              threadCountItem.setContent(number + "");
              DownloadSettingsReport.reportDownloadSettings(DownloadSettingsReport.typeThree, (byte) number);
              SettingReport.reportSettingResult(62, String.valueOf(number));
            }
          }
        });
        ViewUtils.showPopup(popupWindow, threadCountItem, 0, -50, true);
        // Opening the picker is reported with resultZero; a pick is reported separately with the
        // chosen number.
        DownloadSettingsReport.reportDownloadSettings(DownloadSettingsReport.typeThree,
            DownloadSettingsReport.resultZero);
        SettingReport.reportSettingResult(62, "");
        break;
      }
      case R.id.x9: {
        SmartPopupWindow popupWindow = new SmartPopupWindow(mContext);
        popupWindow.showForType(1);
        popupWindow.setChoices(modeLabels, SettingsModel.getInstance().getAskBeforeDownloadIndex());
        popupWindow.setItemSelectedListener(new KSmartPopupItemSelectedListener() {
          @Override
          public void onItemSelected(int position) {
            if (position >= 0 && position < modeLabels.length) {
              SettingsModel.getInstance().setAskBeforeDownloadIndex(position);
              askModeItem.setContent(modeLabels[position]);
              // Reports the choice one-based, so row 0 sends 1 and row 1 sends 2, leaving 0 for
              // the opening report below.
              DownloadSettingsReport.reportDownloadSettings(DownloadSettingsReport.typeFour, (byte) (position + 1));
              SettingReport.reportSettingResult(63,
                  position == 0 ? "Always ask" : "Download directly");
            }
          }
        });
        ViewUtils.showPopup(popupWindow, askModeItem, 0, -50, true);
        DownloadSettingsReport.reportDownloadSettings(DownloadSettingsReport.typeFour,
            DownloadSettingsReport.resultZero);
        SettingReport.reportSettingResult(63, "");
        break;
      }
    }
  }

  @Override
  public void onRevealed() {
    // Add Report entry
    SettingReport.reportSettingCategory(60);
  }

}
