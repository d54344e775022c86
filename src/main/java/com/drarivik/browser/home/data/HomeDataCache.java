package com.drarivik.browser.home.data;

import com.drarivik.browser.data_manage.provider.recommend.RecommandUtil;
import com.drarivik.browser.home_card.TipsCardUtil;
import com.drarivik.browser.model.impl.HistoryItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * What the home page shows: the quick access shortcuts, the recent ones, the most visited sites
 * (cards), the search engines, the recommend list and the tips cards. Each provider fills its own
 * part in a new cache that it posts to the engine, which copies that part into its own cache.
 */
public class HomeDataCache {
    private List<HomeShortcut> shortcuts;
    private List<HomeShortcut> recentShortcuts;
    private Vector<HistoryItem> cards;
    private List<SearchEngine> engines;
    private List<RecommandUtil.RecommendItem> recommendItems;
    private List<TipsCardUtil.TipsCardItem> tipsCards;

    /**
     * Ready once the shortcuts have been loaded; the home page is not pushed before that.
     */
    public boolean isReady() {
        return shortcuts != null;
    }

    public List<HomeShortcut> getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(List<HomeShortcut> shortcuts) {
        this.shortcuts = shortcuts;
    }

    /** The shortcuts the grid shows, the same list as getShortcuts. */
    public List<HomeShortcut> getItems() {
        return shortcuts;
    }

    public int getShortcutCount() {
        return shortcuts != null ? shortcuts.size() : 0;
    }

    /** The shortcuts keyed by their URL; a later shortcut with the same URL wins. */
    public Map<String, HomeShortcut> getShortcutsByKey() {
        Map<String, HomeShortcut> map = new HashMap<String, HomeShortcut>();
        if (shortcuts != null) {
            for (HomeShortcut shortcut : shortcuts) {
                if (shortcut != null && shortcut.url != null) {
                    map.put(shortcut.url, shortcut);
                }
            }
        }
        return map;
    }

    public boolean hasShortcut(String url) {
        return contains(shortcuts, url);
    }

    public List<HomeShortcut> getRecentShortcuts() {
        return recentShortcuts;
    }

    public void setRecentShortcuts(List<HomeShortcut> recentShortcuts) {
        this.recentShortcuts = recentShortcuts;
    }

    public boolean hasRecentShortcut(String url) {
        return contains(recentShortcuts, url);
    }

    private static boolean contains(List<HomeShortcut> list, String url) {
        if (list == null || url == null) {
            return false;
        }
        for (HomeShortcut shortcut : list) {
            if (shortcut != null && url.equals(shortcut.url)) {
                return true;
            }
        }
        return false;
    }

    /** The most visited sites. */
    public Vector<HistoryItem> getCards() {
        return cards;
    }

    public void setCards(Vector<HistoryItem> cards) {
        this.cards = cards;
    }

    public List<SearchEngine> getEngines() {
        return engines;
    }

    public void setEngines(List<SearchEngine> engines) {
        this.engines = engines;
    }

    /** The first engine marked default, or null when there is none. */
    public SearchEngine getDefaultEngine() {
        if (engines != null) {
            for (SearchEngine engine : engines) {
                if (engine != null && engine.isDefault()) {
                    return engine;
                }
            }
        }
        return null;
    }

    public List<RecommandUtil.RecommendItem> getRecommendItems() {
        return recommendItems;
    }

    public void setRecommendItems(List<RecommandUtil.RecommendItem> recommendItems) {
        this.recommendItems = recommendItems;
    }

    public List<TipsCardUtil.TipsCardItem> getTipsCards() {
        return tipsCards;
    }

    public void setTipsCards(List<TipsCardUtil.TipsCardItem> tipsCards) {
        this.tipsCards = tipsCards;
    }
}
