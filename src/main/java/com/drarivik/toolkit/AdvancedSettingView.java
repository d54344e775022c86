/*
 * Shows the advanced browsing settings: how links open, image loading, website preloading and
 * background play, all read from and written to the SettingsModel singleton. setUp binds the
 * widgets and listeners, then calls onResume to copy the stored values into them, so onResume
 * relies on setUp having found the views first. Each checkbox change is saved at once and reported
 * with a per-setting code and "on" or "off". The link-open row opens a popup whose chosen position
 * is mapped through a value array before it is stored.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.ui.smart.widget.SmartPopupWindow;
import com.drarivik.browser.utils.ViewUtils;
import com.drarivik.browser.view.impl.KButtonItem;
import com.drarivik.browser.view.impl.KCheckBox;
import com.drarivik.browser.view.impl.KSwitchButton;
import com.telbenex.cc.R;

public class AdvancedSettingView extends ToolkitContentView implements View.OnClickListener, KSwitchButton.OnKCheckBoxOnCheckListener {

    public AdvancedSettingView(Context context) {
        super(context);
    }

    public AdvancedSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private KButtonItem linkOpenItem;
    private KCheckBox loadImagesCheckBox;
    private KCheckBox preloadCheckBox;
    private KCheckBox backgroundCheckBox;
    public final int flags = 0;

    @Override
    public void setTitle(Activity activity) {
        activity.setTitle(R.string.xc);
    }

    @Override
    public void setUp() {
        linkOpenItem = (KButtonItem) findViewById(R.id.td);
        loadImagesCheckBox = (KCheckBox) findViewById(R.id.ud);
        preloadCheckBox = (KCheckBox) findViewById(R.id.uf);
        backgroundCheckBox = (KCheckBox) findViewById(R.id.xb);
        // On Android 8.0 (API 26) and above the background-play checkbox is hidden, but it is
        // still bound to the listener and filled in onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            backgroundCheckBox.setVisibility(View.GONE);
        }
        linkOpenItem.setOnClickListener(this);
        loadImagesCheckBox.setOnCheckListener(this);
        preloadCheckBox.setOnCheckListener(this);
        backgroundCheckBox.setOnCheckListener(this);

        // Reuses onResume for the first fill, so the first render and any later return to the page
        // follow the same path.
        onResume();

        SettingReport.reportSettingCategory(50);
    }

    @Override
    public void onResume() {
        Resources res = getContext().getResources();
        SettingsModel settings = SettingsModel.getInstance();

        // ui print
        String[] linkOpenArray = res.getStringArray(R.array.pref_default_link_open);
        // The stored type is used here directly as a position in the label array. Any value
        // outside 0..length-1 shows label 1, so with two labels a stored 5 displays the second
        // label.
        int linkOpenType = settings.getOpenLinkType();
        linkOpenType = linkOpenArray != null
                && (linkOpenType >= linkOpenArray.length || linkOpenType < 0) ? 1
                : linkOpenType;
        String linkOpenStr = res.getStringArray(R.array.pref_default_link_open)[linkOpenType];
        linkOpenItem.setContent(linkOpenStr);

        loadImagesCheckBox.setChecked(settings.isLoadImages());
        preloadCheckBox.setChecked(settings.isPreloadWebsites());
        backgroundCheckBox.setChecked(SettingsModel.getInstance().isBackgroundPlayEnabled());
    }

    @Override
    public void onCheckChanged(View view, boolean isChecked) {
        switch (view.getId()) {
        case R.id.ud:
            // Image loading and no-image mode are kept as opposites: checking stores load=true and
            // no-image=false, and unchecking stores the reverse.
            SettingsModel.getInstance().setLoadImages(isChecked);

            SettingsModel.getInstance().setPbNoImageModeEnabled(!isChecked);
            if (isChecked) {
                SettingReport.reportSettingResult(52, "on");
            } else {
                SettingReport.reportSettingResult(52, "off");
            }
            break;
        case R.id.uf:
            SettingsModel.getInstance().setPreloadWebsites(isChecked);
            if (isChecked) {
                SettingReport.reportSettingResult(53, "on");
            } else {
                SettingReport.reportSettingResult(53, "off");
            }
            break;
        case R.id.xb:
            SettingsModel.getInstance().setBackgroundPlayEnabled(isChecked);
            if (isChecked) {
                SettingReport.reportSettingResult(54, "on");
            } else {
                SettingReport.reportSettingResult(54, "off");
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.td:
            // The popup opens first, and the click is reported with code 51 and an empty result;
            // the chosen item is reported again when it is selected.
            showLinkOpenPopup();
            SettingReport.reportSettingResult(51, "");
            break;
        default:
            break;
        }
    }

    private void showLinkOpenPopup() {
        Context context = getContext();
        // Values and labels are parallel arrays: the popup shows labels, and a selected position
        // is turned back into the value stored at that same position.
        final int[] linkOpenValues = context.getResources().getIntArray(R.array.pref_default_link_open_value);
        final String[] linkOpenLabels = context.getResources().getStringArray(R.array.pref_default_link_open);

        final SmartPopupWindow linkOpen = new SmartPopupWindow(context);
        linkOpen.showForType(1);
        // The initial highlight is the position of the stored type in the value array, falling
        // back to 0 when the type is not found.
        linkOpen.setChoices(linkOpenLabels,
                indexOfValue(context.getResources().getIntArray(R.array.pref_default_link_open_value),
                        SettingsModel.getInstance().getOpenLinkType(), 0));
        linkOpen.setItemSelectedListener(new SmartPopupWindow.KSmartPopupItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // Positions outside the value array are ignored, so nothing is stored or reported
                // for them.
                if (index >= 0 && index < linkOpenValues.length) {
                    SettingsModel.getInstance().setOpenLinkType(linkOpenValues[index]);
                    linkOpenItem.setContent(linkOpenLabels[index]);
                    // Only position 0 reports "By website design"; every other position reports
                    // "in current window".
                    SettingReport.reportSettingResult(51, index == 0 ? "By website design"
                            : "in current window");
                }
            }

        });
        // Anchors the popup to the link-open row with offsets 0 and -50.
        ViewUtils.showPopup(linkOpen, linkOpenItem, 0, -50, true);
    }

    /**
     * Scans the array linearly and returns the first position that holds value, or defaultIndex
     * when the loop reaches the end. For values {0, 1}, value 1 gives 1 and value 7 gives
     * defaultIndex, and an empty array always gives defaultIndex.
     */
    private int indexOfValue(final int[] valuesArray, int value, int defaultIndex) {
        int index = 0;

        for (int n = valuesArray.length; index < n; index++) {
            if (valuesArray[index] == value) {
                break;
            }
        }
        if (index == valuesArray.length)
            return defaultIndex;
        else
            return index;
    }
}
