/*
 * Shows three localized save-password choices with the stored index preselected and passes the
 * picked title and index to the listener. Nothing here writes the setting, so storing the choice
 * is up to the listener.
 */
package com.drarivik.browser.screen.controller;

import android.content.Context;
import android.view.View;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.ui.smart.widget.SmartPopupWindow;
import com.drarivik.browser.utils.ViewUtils;
import com.telbenex.cc.R;

public class ChoiceSavePasswordController {
    
    public interface  ChoiceChangeListener {
        void onChoiceChanged(String title, int which);
    }
    
    public static void showSavePasswordMenu(final Context context, final ChoiceChangeListener listener, View view) {
        final String[] choices = new String[] {
               context.getString(R.string.sc),
               context.getString(R.string.sd),
               context.getString(R.string.se),
        };
        // The stored index refers to the three choices below, so only 0 to 2 match a row.
        int selected = SettingsModel.getInstance().getSavePasswordIndex();
        SmartPopupWindow popup = new SmartPopupWindow(context);
        popup.showForType(1);
        popup.setChoices(choices, selected);
        popup.setItemSelectedListener(new SmartPopupWindow.KSmartPopupItemSelectedListener() {
            @Override
            public void onItemSelected(int postion) {
                // Positions outside the choices and a null listener are ignored.
                if (postion >= 0 && postion < choices.length) { 
                    if (listener != null) {
                        listener.onChoiceChanged(choices[postion], postion);
                    }
                }
            }
        });
        ViewUtils.showPopup(popup, view, 0, -50, true);
    }
    
    
    

}
