/*
 * Maps a theme code and a slot number to a resource id for the search address bar, with one table
 * for theme 0 and one for theme 256. getResource picks the table, and any other theme throws. Both
 * tables accept only slots 0 to 17 and throw outside that range. Each table starts from a preset
 * id that its bare-break cases return, and neither table delegates to the other.
 */
package com.drarivik.browser.style;

import com.telbenex.cc.R;

public class SearchAddressBarStyle {
    // theme: 0 normal, 256 night
    public static int getResource(int theme, int pos) {
        // Unlike the popup style, only 0 and 256 are accepted; private, warning and unsafe codes
        // all reach the default and throw.
        switch (theme) {
            case 0:
                return getNormalResource(pos);
            case 256:
                return getNightResource(pos);
            default:
                throw new RuntimeException("SearchAddressBarStyle getResource");

        }
    }

    /**
     * The preset R.color.i1 is returned for slots 2 and 14. Slot 3 sets R.drawable.ln, which is
     * the normal table's preset, and slot 6 gives R.drawable.e0 in both tables.
     */
    private static int getNightResource(int pos) {
        int id = R.color.i1;
        switch (pos) {
            case 0:
                id = R.drawable.hw;
                break;
            case 1:
                id = R.drawable.i1;
                break;
            case 2:
                break;
            case 3:
                id = R.drawable.ln;
                break;
            case 4:
                id = R.color.eu;
                break;
            case 5:
                id = R.color.d4;
                break;
            case 6:
                id = R.drawable.e0;
                break;
            case 7:
                id = R.drawable.o4;
                break;
            case 8:
                id = R.drawable.ni;
                break;
            case 9:
                id = R.drawable.ji;
                break;
            case 10:
                id = R.drawable.nn;
                break;
            case 11:
                id = R.color.ak;
                break;
            case 12:
                id = R.drawable.qr;
                break;
            case 13:
                id = R.drawable.ix;
                break;
            case 14:
                break;
            case 15:
                id = R.drawable.n7;
                break;
            case 16:
                id = R.color.cz;
                break;
            case 17:
                id = R.color.dv;
                break;
            default:
                throw new RuntimeException("SearchAddressBarStyle getNightResource");
        }
        return id;
    }

    private static int getNormalResource(int pos) {
        // The preset here is a drawable, R.drawable.ln, and is returned for slots 1 and 3. Slot 1
        // therefore yields a drawable while slot 2 yields R.color.aa, so the resource type changes
        // from slot to slot. R.color.ii is set at slots 5, 11 and 16.
        int id = R.drawable.ln;
        switch (pos) {

            case 0:
                id = R.drawable.lk;
                break;
            case 1:
                break;
            case 2:
                id = R.color.aa;
                break;
            case 3:
                break;
            case 4:
                id = R.color.bu;
                break;
            case 5:
                id = R.color.ii;
                break;
            case 6:
                id = R.drawable.e0;
                break;
            case 7:
                id = R.drawable.o3;
                break;
            case 8:
                id = R.drawable.nh;
                break;
            case 9:
                id = R.drawable.jh;
                break;
            case 10:
                id = R.drawable.h5;
                break;
            case 11:
                id = R.color.ii;
                break;
            case 12:
                id = R.drawable.qq;
                break;
            case 13:
                id = R.drawable.iw;
                break;
            case 14:
                id = R.color.aa;
                break;
            case 15:
                id = R.drawable.n6;
                break;
            case 16:
                id = R.color.ii;
                break;
            case 17:
                id = R.color.du;
                break;
            default:
                throw new RuntimeException("SearchAddressBarStyle getNormalResource");
        }
        return id;
    }
}
