/*
 * Resolves home-view resource ids for the normal and night themes. Each table handles slots 4 to
 * 33 except 10, 11, 12 and 14 and passes every other slot to BaseStyle. As a result, slots 0 to 2
 * come from the base tables, while slots 3, 10, 11, 12, 14 and anything above 33 end in
 * BaseStyle's RuntimeException. getDimAlpha gives an alpha for full-screen mode that does not
 * depend on the theme.
 */
package com.drarivik.browser.style;

import com.telbenex.cc.R;

public class HomeViewStyle {
    // theme: 0 normal, 256 night
    public static int getResource(int theme, int slot){
        switch (theme){
            case 0:
                return getNormalResource(slot);
            case 256:
                return getNightResource(slot);
        }
        throw new RuntimeException("HomeViewStyle getResource");
    }

    /**
     * The night grouping differs from the normal one: here 15, 28 and 31 share R.color.ds and 7
     * and 27 both return R.color.dt, whereas the normal table groups 7, 15 and 27. Changing one
     * slot of a shared case changes the others in that theme only.
     */
    static int getNightResource(int slot) {
        switch (slot){
            case 4: {
                return R.color.d4;
            }
            case 5: {// uses the base style's resource 2
                return BaseStyle.getNightResource(2);
            }
            case 6: {
                return R.color.cb;
            }
            case 7: {
                return R.color.dt;
            }
            case 8: {
                return R.drawable.il;
            }
            case 9: {
                return R.color.d9;
            }
            case 13: {
                return R.drawable.pi;
            }
            case 15:
            case 28:
            case 31: {
                return R.color.ds;
            }
            case 16: {
                return R.drawable.of;
            }
            case 17: {
                return R.drawable.p_;
            }
            case 18: {
                return R.color.d4;
            }
            case 19: {
                return R.color.di;
            }
            case 20: {
                return R.color.dh;
            }
            case 21: {
                return R.color.dk;
            }
            case 22: {
                return R.drawable.pd;
            }
            case 23: {
                return R.color.df;
            }
            case 24: {
                return R.color.db;
            }
            case 25: {
                return R.color.d9;
            }
            case 26: {
                return R.color.d_;
            }
            case 27: {
                return R.color.dt;
            }
            case 29: {
                return R.color.dp;
            }
            case 30: {
                return R.drawable.pb;
            }
            case 32: {
                return R.drawable.qg;
            }
            case 33: {
                return R.drawable.mi;
            }
        }
        // Example: slot 1 falls through to BaseStyle.getNightResource(1) and returns R.color.ay,
        // while slot 10 falls through and throws.
        return BaseStyle.getNightResource(slot);
    }

    /**
     * Slots 4, 19 and 26 all return R.color.ii, which is also base normal slot 1.
     */
    static int getNormalResource(int slot) {
        switch (slot){
            case 4: {
                return R.color.ii;
            }
            case 5: {// uses the base style's resource 2
                return BaseStyle.getNormalResource(2);
            }
            case 6: {
                return R.color.dm;
            }
            case 7:
            case 15:
            case 27: {
                return R.color.dq;
            }
            case 8: {
                return R.drawable.ik;
            }
            case 9: {
                return R.color.d8;
            }
            case 13: {
                return R.drawable.ph;
            }
            case 16: {
                return R.drawable.oe;
            }
            case 17: {
                return R.drawable.p9;
            }
            case 18: {
                return R.color.ey;
            }
            case 19: {
                return R.color.ii;
            }
            case 20: {
                return R.color.dg;
            }
            case 21: {
                return R.color.dj;
            }
            case 22: {
                return R.drawable.pc;
            }
            case 23: {
                return R.color.de;
            }
            case 24: {
                return R.color.da;
            }
            case 25: {
                return R.color.d8;
            }
            case 26: {
                return R.color.ii;
            }
            case 28: {
                return R.color.dr;
            }
            case 29: {
                return R.color.do_rr0;
            }
            case 30: {
                return R.drawable.pa;
            }
            case 31: {
                return R.color.dn;
            }
            case 32: {
                return R.drawable.qf;
            }
            case 33: {
                return R.drawable.it;
            }
        }
        // Example: slot 0 resolves to R.color.ax from the base normal table.
        return BaseStyle.getNormalResource(slot);
    }

    /**
     * Returns 0.7 in full-screen mode and full opacity 1 otherwise.
     */
    public static float getDimAlpha(boolean isFullScreen) {
        return isFullScreen? 0.7f: 1;
    }
}
