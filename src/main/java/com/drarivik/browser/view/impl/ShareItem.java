package com.drarivik.browser.view.impl;

import android.graphics.drawable.Drawable;

/**
 * One share target shown in the share dialog's list.
 */
class ShareItem {
    public Drawable icon;
    public String summary;
    public String title;
    public String url;
    /**
     * ARGB value with full alpha; setTextColor uses it as is, so dropping the 0xFF alpha byte
     * makes the text invisible.
     */
    public int textColor = 0xFF585858;
    public String extra;
    public boolean selected = false;
    public boolean visible = true;
    public int duration = 1000;
    public String label;
    public String packageName;
    public String activityName;
    public String sharePatternUrl;
    public int order;
    public boolean highlight;
    public boolean installed;

    /**
     * Exchanges every field with other so two rows can trade places without replacing objects. Any
     * new field has to be added here too.
     */
    public void swap(ShareItem other) {
        String title = this.title;
        this.title = other.title;
        other.title = title;

        String url = this.url;
        this.url = other.url;
        other.url = url;

        String summary = this.summary;
        this.summary = other.summary;
        other.summary = summary;

        int textColor = this.textColor;
        this.textColor = other.textColor;
        other.textColor = textColor;

        Drawable icon = this.icon;
        this.icon = other.icon;
        other.icon = icon;

        String extra = this.extra;
        this.extra = other.extra;
        other.extra = extra;

        boolean sel = this.selected;
        this.selected = other.selected;
        other.selected = sel;

        boolean vis = this.visible;
        this.visible = other.visible;
        other.visible = vis;

        int dur = this.duration;
        this.duration = other.duration;
        other.duration = dur;

        String label = this.label;
        this.label = other.label;
        other.label = label;

        String packageName = this.packageName;
        this.packageName = other.packageName;
        other.packageName = packageName;

        String activityName = this.activityName;
        this.activityName = other.activityName;
        other.activityName = activityName;

        String sharePatternUrl = this.sharePatternUrl;
        this.sharePatternUrl = other.sharePatternUrl;
        other.sharePatternUrl = sharePatternUrl;

        int order = this.order;
        this.order = other.order;
        other.order = order;

        boolean highlight = this.highlight;
        this.highlight = other.highlight;
        other.highlight = highlight;

        boolean installed = this.installed;
        this.installed = other.installed;
        other.installed = installed;
    }
}
