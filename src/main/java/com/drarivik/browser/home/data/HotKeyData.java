package com.drarivik.browser.home.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The "hotKey" and "hotKeyOpe" lists of a hot key response, each with its version. */
public class HotKeyData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<HotKeyItem> hotKeyList = new ArrayList<HotKeyItem>();
    private final List<ColoredHotKeyItem> hotKeyOpeList = new ArrayList<ColoredHotKeyItem>();
    private int hotKeyVersion;
    private int hotKeyOpeVersion;

    public List<HotKeyItem> getHotKeyList() {
        return hotKeyList;
    }

    public List<ColoredHotKeyItem> getHotKeyOpeList() {
        return hotKeyOpeList;
    }

    public void setHotKeyVersion(int version) {
        this.hotKeyVersion = version;
    }

    public void setHotKeyOpeVersion(int version) {
        this.hotKeyOpeVersion = version;
    }
}
