/*
 * Maps a theme code and a slot number to a toolbar resource id, with tables for themes 0, 1 and
 * 256 and a RuntimeException for any other theme. Slots 0 to 10 are valid in every table, and any
 * other slot throws. The private and night tables set slots 0 to 7 themselves and send 8 to 10 to
 * the normal table, so those three slots give the same ids in every theme.
 */
package com.drarivik.browser.style;

import com.telbenex.cc.R;

public class ToolbarStyle {

    // theme: 0 normal, 1 private, 256 night
    public static int getResource(int theme, int pos) {
        switch (theme) {
            case 0:
                return getNormalResource(pos);
            case 1:
                return getPrivateResource(pos);
            case 256:
                return getNightResource(pos);
            default:
                throw new RuntimeException("ToolbarStyle getResource");
        }
    }

    /**
     * Unlike the popup tables, id has no preset, so every case must assign it or call the normal
     * table. This table equals the private table except at slot 5, which is R.drawable.dl here and
     * R.drawable.dm there.
     */
    private static int getNightResource(int pos) {
        int id;
        switch (pos) {
            case 0:
                id = R.drawable.oj;
                break;
            case 1:
                id = R.drawable.df;
                break;
            case 2:
                id = R.drawable.dd;
                break;
            case 3:
                id = R.drawable.dh;
                break;
            case 4:
                id = R.drawable.dj;
                break;
            case 5:
                id = R.drawable.dl;
                break;
            case 6:
                id = R.drawable.aw;
                break;

            case 7:
                id = R.color.fk;
                break;
            case 8:
            case 9:
            case 10:
                // The three labels share one statement; for example, slot 9 returns R.drawable.by
                // from the normal table.
                id = getNormalResource(pos);
                break;
            default:
                throw new RuntimeException("ToolbarStyle getNightResource");
        }
        return id;
    }

    /**
     * This is the only table here that assigns its own ids for slots 8 to 10; any slot outside 0
     * to 10 throws with this method's message.
     */
    private static int getNormalResource(int pos) {
        int id;
        switch (pos) {
            case 0:
                id = R.drawable.oi;
                break;
            case 1:
                id = R.drawable.dg;
                break;
            case 2:
                id = R.drawable.de;
                break;
            case 3:
                id = R.drawable.di;
                break;
            case 4:
                id = R.drawable.dk;
                break;
            case 5:
                id = R.drawable.dn;
                break;
            case 6:
                id = R.drawable.av;
                break;
            case 7:
                id = R.color.fl;
                break;
            case 8:
                id = R.drawable.bw;
                break;
            case 9:
                id = R.drawable.by;
                break;
            case 10:
                id = R.drawable.bx;
                break;
            default:
                throw new RuntimeException("ToolbarStyle getNormalResource");
        }
        return id;
    }

    private static int getPrivateResource(int pos) {
        int id;
        switch (pos) {
            case 0:
                id = R.drawable.oj;
                break;
            case 1:
                id = R.drawable.df;
                break;
            case 2:
                id = R.drawable.dd;
                break;
            case 3:
                id = R.drawable.dh;
                break;
            case 4:
                id = R.drawable.dj;
                break;
            case 5:
                id = R.drawable.dm;
                break;
            case 6:
                id = R.drawable.aw;
                break;
            case 7:
                id = R.color.fk;
                break;
            case 8:
            case 9:
            case 10:
                // As in the night table, slot 10 yields R.drawable.bx here through the normal
                // table.
                id = getNormalResource(pos);
                break;
            default:
                throw new RuntimeException("ToolbarStyle getPrivateResource");
        }
        return id;
    }
}
