package com.drarivik.browser.home.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The home page data from the server: the hot keys ("hotKey", also read as the items, whose
 * version is the items version) and the operated hot keys ("hotKeyOpe", also read as the extras, whose
 * version is the version). It is cached in memory and on disk, so it is serializable.
 */
public class HomeData implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<HomeItem> hotKeyList = new ArrayList<HomeItem>();
    private List<HomeRankedItem> hotKeyOpeList = new ArrayList<HomeRankedItem>();
    private int hotKeyVersion;
    private int hotKeyOpeVersion;

    public List<HomeItem> getHotKeyList() {
        return hotKeyList;
    }

    public List<HomeRankedItem> getHotKeyOpeList() {
        return hotKeyOpeList;
    }

    public void setHotKeyVersion(int version) {
        this.hotKeyVersion = version;
    }

    public void setHotKeyOpeVersion(int version) {
        this.hotKeyOpeVersion = version;
    }

    public List<HomeItem> getItems() {
        return hotKeyList;
    }

    public void setItems(List<HomeItem> items) {
        this.hotKeyList = items;
    }

    public int getItemsVersion() {
        return hotKeyVersion;
    }

    public void setItemsVersion(int version) {
        this.hotKeyVersion = version;
    }

    public List<HomeRankedItem> getExtras() {
        return hotKeyOpeList;
    }

    public void setExtras(List<HomeRankedItem> extras) {
        this.hotKeyOpeList = extras;
    }

    public int getVersion() {
        return hotKeyOpeVersion;
    }

    public void setVersion(int version) {
        this.hotKeyOpeVersion = version;
    }
}
