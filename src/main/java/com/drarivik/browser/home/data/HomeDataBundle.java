package com.drarivik.browser.home.data;

import com.drarivik.browser.model.impl.HistoryItem;

import java.util.Vector;

/** Home data that carries the most visited sites. */
public class HomeDataBundle extends HomeDataCache {

    public void setData(Vector<HistoryItem> mostVisited) {
        setCards(mostVisited);
    }
}
