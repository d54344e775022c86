/*
 * Shows the parent image toast only when the URL differs from the last one shown, comparing it
 * against the URL stored in CommonPrefs. The function and URL are recorded before showing.
 */
package com.drarivik.browser.view;

import android.content.Context;

import com.drarivik.browser.utils.CommonPrefs;

public class ConstrainImageToast extends ImageToast {

    private Context context;

    public ConstrainImageToast(Context context) {
        super(context);
        this.context = context;
    }

    public boolean updateAndShow(int function, String url) {
        String lastUrl = CommonPrefs.getInstance(context).getLastToastUrl();
        // The same URL twice in a row returns false without showing. A different URL in between
        // enables it again.
        if (lastUrl.equals(url))
            return false;
        CommonPrefs.getInstance(context).setLastToastFunc(function);
        CommonPrefs.getInstance(context).setLastToastUrl(url);
        super.show();
        return true;
    }
}
