/*
 * Builds a search engine popup from the repository list, preselecting the last engine flagged as
 * default, or row 0 when none is. A valid pick is reported against the current name, stored as
 * both engine and engine name, and passed to the listener. From the settings page it is also
 * reported as a setting result. A name that does not read back as chosen, an out-of-range
 * position, and a list of zero or one engine are each reported.
 */
package com.drarivik.browser.screen.controller;

import android.content.Context;
import android.view.View;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.data_manage.provider.search_engine.SearchBackendHandler;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.model.impl.SearchEngineRepository;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.ReportGate;
import com.drarivik.browser.report.SearchEngineReport;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.ui.smart.widget.SmartPopupWindow;
import com.drarivik.browser.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoiceSearchEngineController {
    
    public interface SearchEngineChangeListener {
        void onChange(String title, int whichAt);
    }
    
    public static void showSearchEngineMenu(final Context ctx, final SearchEngineChangeListener listener, View v, int x, int y, boolean center, final boolean isSettingPage, final byte where) {
        List<SearchEngine> choices = SearchEngineRepository.getEngines(ctx);
        String[] engine_name = new String[choices.size()];
        List<String> icons = new ArrayList<String>();
        int defaultAt = 0;
        for (int i  = 0; i < choices.size(); ++i) {
            SearchEngine one = choices.get(i);
            engine_name[i] = one.getShortName();
            icons.add(one.getIconUrl());
            if (one.isDefault()) {
                defaultAt = i;
            }
        }
        
        final String currentName = SettingsModel.getInstance().getSearchEngineName();
        // The current name is reported as both old and new value before any choice, and kept so
        // the later report shows what it changed from.
        SearchEngineReport.reportSearchEngineChange(where, (byte) 1, currentName, currentName);

        SmartPopupWindow popup = new SmartPopupWindow(ctx);
        popup.showForType(1);
        popup.setSearchEngineChoices(null, engine_name, choices, defaultAt);
        
        // Row positions match this array, so the selected position indexes it directly.
        final String[] te_name = engine_name;
        popup.setItemSelectedListener(new SmartPopupWindow.KSmartPopupItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedPos) {
                if (selectedPos >= 0 && selectedPos < te_name.length) {
                    SearchEngineReport.reportSearchEngineChange(where, (byte) 2, currentName, te_name[selectedPos]);
                    // Both settings are written from the same short name.
                    SettingsModel.getInstance().setSearchEngine(te_name[selectedPos]);
                    SettingsModel.getInstance().setSearchEngineName(te_name[selectedPos]);
                    if (listener != null) {
                        listener.onChange(te_name[selectedPos], selectedPos);
                    }
                    if (isSettingPage) {
                        SettingReport.reportSettingResult(3, te_name[selectedPos]);
                    }
                    // The name is read back to confirm the write; a mismatch is reported with
                    // whether the engine's home data is null.
                    if (!SettingsModel.getInstance().getSearchEngineName().equals(te_name[selectedPos])) {
                        SearchEngineReport.reportSearchEngineFail((byte) 3, "KBrowserEngine.getInstance().getHomeDataNew()==null?" + (BrowserEngine.getInstance().getHomeData() == null));
                    }
                } else {
                    SearchEngineReport.reportSearchEngineFail((byte) 0, "selectedPos=" + selectedPos + ", engine_name.length=" + te_name.length);
                }
            }
        });
        ViewUtils.showPopup(popup, v, x, y, center);
        // These reports run after showing, so an empty or single-engine menu is still displayed.
        if (choices.size() == 0) {
            ReportGate.report((byte) 27, "show empty " + SearchBackendHandler.describeFiles());
        } else if (choices.size() == 1) {
            ReportGate.report((byte) 27, "show only default " + SearchBackendHandler.describeFiles());
        }
    }

}
