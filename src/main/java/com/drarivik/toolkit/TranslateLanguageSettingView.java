/*
 * Settings page that lists the translation languages by name and stores the chosen one as a
 * language code. setUp, run by the hosting activity after the title is set, picks the initially
 * checked row from the saved language, falls back first to the device locale and then to English,
 * and binds a single-choice list. A row tap updates the adapter's selection and the stored
 * setting, then reports the choice.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.screen.TranslateHelper;
import com.drarivik.browser.view.impl.SmartDialogAdapter;
import com.telbenex.cc.R;

import java.util.ArrayList;

public class TranslateLanguageSettingView extends ToolkitContentView implements AdapterView.OnItemClickListener{
    /**
     * Language names in display order. Row positions index into this list, so it must be the same
     * list the adapter was built from.
     */
    ArrayList<String> m_vecLanguages;
    private ListView m_uiList;
    private SmartDialogAdapter m_adapter;

    public TranslateLanguageSettingView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public TranslateLanguageSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslateLanguageSettingView(Context context) {
        super(context);
    }

    @Override
    public void setTitle(Activity activity) {
        activity.setTitle(R.string.uc);
    }

    @Override
    public void setUp() {

        Context context = getContext();
        m_uiList = (ListView) findViewById(R.id.hu);

        m_vecLanguages = TranslateHelper.getLanguageNames();
        CharSequence[] items = new CharSequence[m_vecLanguages.size()];

        int checkIndex = 0;
        String defaultName = SettingsModel.getInstance().getTranslateLanguage();
        // An empty saved value means no language was chosen, so the locale string is converted to
        // a name instead.
        if (defaultName.isEmpty()) {
            defaultName = context.getResources().getConfiguration().locale.toString();
        }
        defaultName = TranslateHelper.getLanguageName(defaultName.toString());
        int englishIndex = 0;
        int index = 0;
        // Stops at the first case-insensitive match. If the loop runs to the end, index equals the
        // list size, which marks no match, and English is found only among the rows checked so
        // far. For example, with English and French listed, a saved French stops at index 1, while
        // an unknown name ends at 2 and checks row 0.
        for (final String language : m_vecLanguages) {
            if (language.equalsIgnoreCase(defaultName)) {
                checkIndex = index;
                break;
            }

            if (language.equalsIgnoreCase("English")) {
                englishIndex = index;
            }
            index++;
        }
        // No match: fall back to English
        if (index == m_vecLanguages.size()) {
            checkIndex = englishIndex;
        }

        m_vecLanguages.toArray(items);

        // The adapter and the list both mark checkIndex, and the list is filled only if the layout
        // provides one.
        m_adapter = new SmartDialogAdapter(context, items, checkIndex);
        if (m_uiList != null && m_adapter != null) {
            m_uiList.setAdapter(m_adapter);
            m_uiList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            m_uiList.setItemChecked(checkIndex, true);
            m_uiList.setOnItemClickListener(this);

            SettingReport.reportSettingCategory(5);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        String name;
        // Rejects positions outside the name list.
        if (position < 0 || position >= m_vecLanguages.size()) {
            return;
        }

        m_adapter.setSelectedIndex(position);
        m_uiList.setItemChecked(position, true);

        name = m_vecLanguages.get(position);
        // The name is converted back to a code before it is stored, and setUp turns the stored
        // code into a name again on the next visit.
        SettingsModel.getInstance().setTranslateLanguage(TranslateHelper.getLanguageCode(name));
        SettingReport.reportSettingResult(5, name);
    }

}
