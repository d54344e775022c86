/*
 * Mutable record for one share target, holding display data (icon, summary, title, URL, color), an
 * extra string, selection, visibility and highlight flags, and a duration. swap exchanges all ten
 * fields with another item in place.
 */
package com.drarivik.browser.view.impl;

import android.graphics.drawable.Drawable;

class ShareItem {
    public Drawable icon;
    public String summary;
    public String title;
    public String url;
    /**
     * Packed ARGB color with full alpha; ShareAdapter applies it to the row label.
     */
    public int textColor = 0xFF585858;
    public String extra;
    public boolean selected = false;
    public boolean visible = true;
    public int duration = 1000;
    public boolean highlight;

    /**
     * After the swap both objects keep their identity but trade contents, so any reference to one
     * item now sees the other's data.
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

        boolean highlight = this.highlight;
        this.highlight = other.highlight;
        other.highlight = highlight;
    }
}
