package com.drarivik.browser.home.data;

import android.graphics.Color;

/** An operated hot key, which also carries the colour of its title. */
public class HomeRankedItem extends HomeItem {
    private static final long serialVersionUID = 1L;

    private int titleColor = Color.BLACK;

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
