package com.drarivik.browser.core.glue;

/**
 * Darkens web pages for night mode: a style sheet is added to the page, or taken out again when
 * night mode is turned off.
 */
public class NightModeInjector {
    private static final String STYLE_ID = "kbrowser_night_mode";
    private static final String NIGHT_CSS =
            "html,body,div,section,article,header,footer,nav,aside,main,table,tr,td,th,ul,ol,li,p,span,form"
            + "{background-color:#1b1b1b !important;color:#9a9a9a !important;border-color:#333 !important}"
            + "a,a *{color:#5c8bb8 !important}"
            + "input,textarea,select,button{background-color:#262626 !important;color:#9a9a9a !important}"
            + "img,video{opacity:0.75 !important}";

    private static final NightModeInjector INSTANCE = new NightModeInjector();

    private String applyScript;
    private String removeScript;

    public static NightModeInjector getInstance() {
        return INSTANCE;
    }

    private NightModeInjector() {
        init();
    }

    /** Builds the scripts that add and remove the night style. */
    public synchronized void init() {
        applyScript = "(function(){var d=document;if(d.getElementById('" + STYLE_ID + "'))return;"
                + "var s=d.createElement('style');s.id='" + STYLE_ID + "';s.type='text/css';"
                + "s.appendChild(d.createTextNode('" + NIGHT_CSS.replace("'", "\\'") + "'));"
                + "(d.head||d.documentElement).appendChild(s);})()";
        removeScript = "(function(){var s=document.getElementById('" + STYLE_ID + "');"
                + "if(s&&s.parentNode)s.parentNode.removeChild(s);})()";
    }

    /**
     * With night on, the style is added to the page. With it off, the style is removed, but only
     * when the setting has just changed, since a page loaded in day mode never had it.
     */
    public synchronized void applyNightMode(KWebView view, boolean night, boolean changed) {
        if (view == null) {
            return;
        }
        if (night) {
            view.evaluateJavascript(applyScript, false);
        } else if (changed) {
            view.evaluateJavascript(removeScript, false);
        }
    }
}
