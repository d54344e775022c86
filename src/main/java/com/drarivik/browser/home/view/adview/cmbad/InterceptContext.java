/*
 * Wraps a Context so that activity launches can be redirected: when an intent's data URL does not
 * resolve to exactly one activity through BrowserUtils.queryActivities, the URL goes to
 * BrowserEngine as a message and no activity starts. Every other launch passes to the wrapped
 * context.
 */
package com.drarivik.browser.home.view.adview.cmbad;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.utils.BrowserUtils;

public class InterceptContext extends ContextWrapper {

    public InterceptContext(Context base) {
        super(base);
    }

    @Override
    public void startActivity(Intent intent) {
        //google play
        Uri uri = intent.getData();
        if (null != uri && null != uri.toString()) {
            String url = uri.toString();
            if (!TextUtils.isEmpty(url)) {
                // One match starts normally below; zero or several matches are redirected.
                if (1 == BrowserUtils.queryActivities(this, intent).size()) {
                    //do nothing
                } else {
                    if (url.regionMatches(true, 0, "market://details", 0, "market://details".length())) {
                        url = "https://play.google.com/store/apps/details"
                                + url.substring("market://details".length());
                    }

                    // hand the link to the browser engine instead of starting the activity
                    Message msg = Message.obtain();
                    msg.what = 2309;
                    msg.obj = url;
                    BrowserEngine.getInstance().sendEngineMessage(msg);
                    return;
                }
            }
        }

        super.startActivity(intent);
    }
}
