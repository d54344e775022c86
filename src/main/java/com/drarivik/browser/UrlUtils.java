package com.drarivik.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.browser.utils.BrowserLog;

public class UrlUtils {

    private static final String GOOGLE_PLAY_APP_URL = "https://play.google.com/store/apps";
    private static final String PARAM_ID = "id";

    /**
     * 判断一个Url是不是打开Google Play应用商店的链接
     * @param url
     * @return 是Google Play URL，返回true；否则返回false
     */
    public static boolean isPlayStoreUrl(String url) {

        return !TextUtils.isEmpty(url) && url.startsWith(GOOGLE_PLAY_APP_URL);
    }

    /**
     * 尝试用Google Play打开MarketURL对应的应用
     * @param context
     * @param marketUrl
     * @return true if success, false otherwise
     */
    public static boolean openInGooglePlay(Context context, String marketUrl) {

        if (context == null || marketUrl == null) {

            return false;
        }

        Uri uri = Uri.parse(marketUrl);
        String id = uri.getQueryParameter(PARAM_ID);
        if (TextUtils.isEmpty(id)) {

            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        // Setting the package limits the intent to the Play Store app. If that app is absent,
        // startActivity throws ActivityNotFoundException and the method returns false.
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);

            return true;
        } catch (ActivityNotFoundException e) {
            BrowserLog.info("UrlHandler", "Google Play is not installed");

            return false;
        }
    }

    private static final String MARKET_SCHEME = "market://";
    public static boolean isMarketUrl(String url) {
        // Null gives false; the match is a case-sensitive prefix check.
        return url != null && url.startsWith(MARKET_SCHEME);
    }
}
