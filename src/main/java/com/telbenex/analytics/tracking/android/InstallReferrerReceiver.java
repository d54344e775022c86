/*
 * Reads the Play Store install referrer, extracts its utm_source value and records it as the app's
 * channel. The channel is saved in ChannelPrefs and, when allowed, passed to KBrowserService
 * through a SET_CHANNEL intent. A missing or unparsable source falls back to "CMB".
 */
package com.telbenex.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.env.ChannelPrefs;
import com.drarivik.browser.screen.BrowserActivity;

import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i("InstallReferrerReceiver",
                "Receive install referrer intent:" + intent);

        String referrer = intent.getStringExtra("referrer");
        String action = intent.getAction();
        // Intents with another action or no referrer extra are ignored entirely, so no channel is
        // saved for them.
        if ("com.android.vending.INSTALL_REFERRER".equals(action) && referrer != null) {
            String utmSource = null;
            try {
                String decodedReferrer = URLDecoder.decode(referrer, "GBK");
                String[] referrers = decodedReferrer
                        .split("&");

                if (referrers.length > 0) {
                    for (String token : referrers) {
                        // Only a token with exactly one '=' and a non-empty value counts, and the
                        // first match wins; the key is trimmed and lowercased, the value kept as
                        // is. Example: "utm_source=gp&utm_medium=x" yields "gp", while
                        // "utm_source=" splits to one part and is skipped.
                        String[] ref = token.split("=");
                        if (ref.length == 2 && "utm_source".equals(
                                ref[0].trim().toLowerCase())) {
                            utmSource = ref[1];
                            break;
                        }
                    }

                }
                Log.i("InstallReferrerReceiver", "Parse utm source from install referrer intent:" + utmSource);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (TextUtils.isEmpty(utmSource)) {
                    utmSource = "CMB";
                }
                Log.v("InstallReferrerReceiver", "Set channel_1 value into preference:" + utmSource);
                ChannelPrefs.saveChannel(context, utmSource);

                sendChannelToService(context, utmSource);
            }

        }
    }

    private void sendChannelToService(Context context, String utmSource) {
        // On API 26 and up the service is started only while BrowserActivity reports the
        // foreground; otherwise the channel is kept in preferences only.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || BrowserActivity.isForeground()) {
            Intent intent = new Intent(context, KBrowserService.class);
            intent.setAction("SET_CHANNEL");
            intent.putExtra("UTM_SOURCE", utmSource);
            context.startService(intent);
        }
    }
}
