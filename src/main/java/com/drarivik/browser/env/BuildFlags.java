package com.drarivik.browser.env;

/**
 * What this build was made with.
 */
public class BuildFlags {
    /** The app checks its signature at start. */
    public static final boolean signCheck = true;
    /** Crash logs are sent. */
    public static final boolean crashLogReport = true;
    /** The phone's own browser, whose bookmarks can be imported. */
    public static final String SYSTEM_BROWSER_PACKAGE = "com.android.browser";
    /** Browsers that can play what this one cannot, in order of preference. */
    public static final String[] browserPackages = {
            SYSTEM_BROWSER_PACKAGE, "com.sec.android.app.sbrowser", "org.mozilla.firefox", "com.opera.browser"
    };
    /** Where a store visit for rating starts: the settings page, or the about page. */
    public static final int DEFAULT = 0;
    public static final int channel = 1;
}
