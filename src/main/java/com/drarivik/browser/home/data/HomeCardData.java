package com.drarivik.browser.home.data;

import com.drarivik.browser.home_card.TipsCardUtil;

import java.util.List;

/** The tips shown on the home tips card. */
public class HomeCardData {
    private final List<TipsCardUtil.TipsCardInfo> tipsList;

    public HomeCardData(List<TipsCardUtil.TipsCardInfo> tipsList) {
        this.tipsList = tipsList;
    }

    public List<TipsCardUtil.TipsCardInfo> getTipsList() {
        return tipsList;
    }
}
