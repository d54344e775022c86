/*
 * Static lookup tables for tips cards. resourceMap nests type, then subtype, to an array resource
 * and gets one entry in the static block, type 1 and subtype 1. resolveCardFlag returns 2 for that
 * same pair and 0 for any other.
 */
package com.drarivik.browser.home_card;

import android.util.SparseArray;

import com.telbenex.cc.R;

public class TipsCardResourceMap {
    public static final SparseArray<SparseArray<Integer>> resourceMap = new SparseArray<>();

    static {
        SparseArray<Integer> maps = new SparseArray<>();
        maps.put(1, R.array.user_survey);
        resourceMap.put(1, maps);
    }

    public static int resolveCardFlag(int type, int subType) {
        int flag = 0;
        switch (type) {
            case 1:
                switch (subType) {
                    case 1:
                        flag = 2;
                        break;
                }
                break;
        }
        return flag;
    }
}
