/*
 * Resolves list-view resource ids for the normal and night themes. Slots 4 to 7 and 9 are defined
 * here, and every other slot, including 8, goes to BaseStyle, where only 0 to 2 succeed and the
 * rest throw. getHairlineWidth converts half a dp to pixels.
 */
package com.drarivik.browser.style;

import android.content.Context;

import com.drarivik.browser.utils.UIUtil;
import com.telbenex.cc.R;

public class ListViewStyle {
    // theme: 0 normal, 256 night
    public static int getResource(int theme, int slot) {
        switch (theme) {
            case 0:
                return getNormalResource(slot);
            case 256:
                return getNightResource(slot);
        }
        throw new RuntimeException("ListViewStyle getResource");
    }

    /**
     * Slot 4 here equals BaseStyle night slot 2 (R.drawable.ht), and normal slot 4 equals base
     * normal slot 2 (R.drawable.hs). Each pair matches only while both tables keep those ids.
     */
    static int getNightResource(int id) {
        int resId = 0;
        switch (id) {
            case 4:
                resId = R.drawable.ht;
                break;

            case 5:
                resId = R.color.d4;
                break;
            case 6:
                resId = R.color.eu;
                break;
            case 7:
                resId = R.drawable.d6;
                break;
            case 9: {
                resId = R.drawable.rl;
                break;
            }
            default:
                // Example: id 1 returns R.color.ay from the base night table, while id 8 has no
                // case here and BaseStyle throws.
                resId = BaseStyle.getNightResource(id);
                break;
        }
        return resId;
    }

    static int getNormalResource(int id) {
        int resId = 0;
        switch (id) {
            case 4:
                resId = R.drawable.hs;
                break;

            case 5:
                resId = R.color.ii;
                break;
            case 6:
                resId = R.color.aa;
                break;
            case 7:
                resId = R.drawable.d5;
                break;
            case 9: {
                resId = R.drawable.rk;
                break;
            }
            default:
                resId = BaseStyle.getNormalResource(id);
                break;
        }

        return resId;
    }

    /**
     * The width is 0.5 dp scaled by the context's density, e.g. 1.5 px before rounding at density
     * 3. Any rounding is left to UIUtil.dpToPx.
     */
    public static int getHairlineWidth(Context context) {
        return UIUtil.dpToPx(context, 0.5f);
    }
}
