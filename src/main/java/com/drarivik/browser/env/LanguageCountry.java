package com.drarivik.browser.env;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The language and country the browser runs in, read from the system locale and read again
 * when the locale changes.
 */
public class LanguageCountry {
    /** Languages whose news feed exists. */
    private static final List<String> NEWS_LANGUAGES = Arrays.asList("en", "hi", "id", "in", "ru", "es", "pt", "ar", "th", "vi");

    private static final LanguageCountry INSTANCE = new LanguageCountry();

    private String language = "";
    private String country = "";

    public static LanguageCountry getInstance() {
        return INSTANCE;
    }

    public static LanguageCountry getCurrent() {
        return INSTANCE;
    }

    public void init(Context context) {
        init();
    }

    public synchronized void init() {
        Locale locale = Locale.getDefault();
        language = locale.getLanguage() == null ? "" : locale.getLanguage().toLowerCase(Locale.US);
        country = locale.getCountry() == null ? "" : locale.getCountry().toUpperCase(Locale.US);
    }

    public synchronized String getLanguage() {
        if (TextUtils.isEmpty(language)) {
            init();
        }
        return language;
    }

    public synchronized String getCountry() {
        if (TextUtils.isEmpty(language)) {
            init();
        }
        return country;
    }

    public boolean supportsNews() {
        return NEWS_LANGUAGES.contains(getLanguage());
    }

    public static boolean isNewsRegion(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && NEWS_LANGUAGES.contains(locale.getLanguage());
    }

    /** The page at url in this language: adds lang=language_COUNTRY to its query. */
    public String withLanguage(String url) {
        String lang = TextUtils.isEmpty(getCountry()) ? getLanguage() : getLanguage() + "_" + getCountry();
        return Uri.parse(url).buildUpon().appendQueryParameter("lang", lang).build().toString();
    }
}
