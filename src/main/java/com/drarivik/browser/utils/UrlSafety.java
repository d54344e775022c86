/*
 * Classifies URLs by case-insensitive prefix against fixed lists of risky pages and known schemes.
 * It also builds and recognises the unsafe, risky and feedback page addresses.
 */
package com.drarivik.browser.utils;

import android.text.TextUtils;

import com.drarivik.browser.env.LanguageCountry;

public class UrlSafety {
	// Risky urls
	private static final String[] RISKY_PREFIXES = new String[] {
			"http://pages.browser.example/webpage/risky.html",
			"http://pages.browser.example/webpage/unsafe.html", "about:" };

	// Supported schemes
	public static final String[] SAFE_SCHEMES = new String[] { "file:", "ftp:",
			"market:", "about:", "wtai:", "data:" };

	/**
	 * This is also true for every "about:" URL, which SAFE_SCHEMES lists too, so such a URL is
	 * both risky and a known scheme.
	 */
	public static boolean isRisky(String url) {
		return startsWithAny(url, RISKY_PREFIXES);
	}

	public static boolean isKnownScheme(String url) {
		return startsWithAny(url, SAFE_SCHEMES);
	}

	private static boolean startsWithAny(String url, String[] prefixes) {
		if (url != null) {
			for (String prefix : prefixes) {
				if (url.regionMatches(true, 0, prefix, 0, prefix.length()))
					return true;
			}
		}
		return false;
	}

	/**
	 * 返回unsafe地址
	 */
	public static String getUnsafePageUrl() {
		return LanguageCountry.getInstance().withLanguage("http://pages.browser.example/webpage/unsafe.html");

	}
	/**
	 * 返回risky地址
	 */
	public static String getRiskyPageUrl() {
		return LanguageCountry.getInstance().withLanguage("http://pages.browser.example/webpage/risky.html");
	}
	/**
	 * 是否是unsafe地址
	 */
	public static boolean isUnsafePage(String url) {
		// Unlike isRisky, url must not be null here; the match ignores case and anything after the
		// base address, such as a query.
		return url.regionMatches(true, 0, "http://pages.browser.example/webpage/unsafe.html", 0,
				"http://pages.browser.example/webpage/unsafe.html".length());
	}

	/**
	 * 是否是risky地址
	 */
	public static boolean isRiskyPage(String url) {
		return url.regionMatches(true, 0, "http://pages.browser.example/webpage/risky.html", 0,
				"http://pages.browser.example/webpage/risky.html".length());
	}
	   /**
     * 是否是反馈意见界面地址
     */
	public static boolean isFeedbackUrl(String url) {
		if(!TextUtils.isEmpty(url)){
			return url.regionMatches(true, 0,"http://pages.browser.example/feedbacknew", 0,
					"http://pages.browser.example/feedbacknew".length());
		}else{
			return false;
		}
	}

    public static boolean isBlankPage(String url){
        // An exact, case-sensitive match, so "ABOUT:blank" is not blank here but is still risky.
        return "about:blank".equals(url);
    }
}
