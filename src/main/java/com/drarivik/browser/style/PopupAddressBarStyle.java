/*
 * Maps a theme code and a slot number to an Android resource id for the popup address bar, using
 * one switch table per theme. getResource picks the table. Each full table starts from a preset id
 * and either replaces it or keeps it with a bare break. The night warning and night unsafe tables
 * answer only slots 13 to 26 themselves and pass every other slot to the warning and unsafe
 * tables. No state is kept, so the same arguments always give the same id, and an unlisted theme
 * or slot ends in a RuntimeException rather than a default id.
 */
package com.drarivik.browser.style;

import com.telbenex.cc.R;

/**
 * Has no fields, and every method is static and reads only its two int arguments, so the result
 * depends on nothing else.
 */
public class PopupAddressBarStyle {

    // theme: 0 normal, 1 private, 2 warning, 3 unsafe, 256 night, 258 night warning, 259 night unsafe
    public static int getResource(int theme, int pos) {
        // Each night code is a day code plus 256: 256 pairs with 0, 258 with 2 and 259 with 3. 257
        // is not a case, so it throws like any other unlisted value, for example 4 or -1.
        switch (theme) {
            case 0:
                return getNormalResource(pos);
            case 256:
                return getNightResource(pos);
            case 1:
                return getPrivateResource(pos);
            case 2:
                return getWarningResource(pos);
            case 3:
                return getUnsafeResource(pos);
            case 258:
                return getNightWarningResource(pos);
            case 259:
                return getNightUnsafeResource(pos);
            default:
                // The message names only this method and not the rejected theme value, so the bad
                // code has to be traced from the caller.
                throw new RuntimeException("PopupAddressBarStyle getResource");

        }
    }

    /**
     * Valid slots are 0 and 4 through 31. Slots 1 to 3, negative values and anything above 31
     * reach the default and throw. For slots 13 to 26 this table gives the same ids that
     * getNightWarningResource and getNightUnsafeResource assign, but those two keep their own
     * copies, so a change in that range here does not reach them.
     */
    static int getNightResource(int pos) {
        // The preset is also the answer for slots 7, 9 and 23, which only break, so changing it
        // changes all three at once.
        int id = R.color.i1;
        switch (pos) {
            case 0:
                id = R.color.i7;
                break;
            case 4:
                id = R.drawable.i5;
                break;
            case 5:
                // Slot 5 is a color here and in the private table but a drawable in the warning
                // and unsafe tables (R.drawable.i8, R.drawable.i9). A caller therefore cannot
                // assume that a slot always has the same resource type across themes.
                id = R.color.ac;
                break;
            case 6:
                id = R.drawable.i1;
                break;
            // A bare break returns the preset; without the break, control would fall through into
            // case 8 and return R.drawable.ni instead.
            case 7:
                break;
            case 8:
                id = R.drawable.ni;
                break;
            case 9:
                break;
            case 10:
                id = R.drawable.p_;
                break;
            case 11:
                id = R.drawable.hv;
                break;
            case 12:
                id = R.drawable.nz;
                break;
            case 13:
                id = R.color.ak;
                break;
            case 14:
                id = R.color.ao;
                break;
            case 15:
                id = R.drawable.av;
                break;
            case 16:
                id = R.drawable.il;
                break;
            case 17:
                id = R.drawable.nn;
                break;
            case 18:
                id = R.drawable.nm;
                break;
            case 19:
                id = R.drawable.nl;
                break;
            case 20:
                id = R.drawable.cd;
                break;
            case 21:
                id = R.drawable.c2;
                break;
            case 22:
                id = R.drawable.ix;
                break;
            // Slot 23 gets R.color.i1 only through the preset here; the night warning and night
            // unsafe tables write the same id out explicitly.
            case 23:
                break;
            case 24:
                id = R.color.d4;
                break;
            case 25:
                id = R.color.am;
                break;
            case 26:
                id = R.drawable.n_;
                break;
            case 27:
                id = R.drawable.pd;
                break;
            case 28:
                id = R.color.dh;
                break;
            // Slots 29 to 31 use the same ids as the warning and unsafe tables (i9, ia, hm), while
            // the private table uses the normal table's i8, i_ and hl.
            case 29:
                id = R.color.i9;
                break;
            case 30:
                id = R.color.ia;
                break;
            case 31:
                id = R.color.hm;
                break;
            default:
                throw new RuntimeException("PopupAddressBarStyle getNightResource");
        }
        return id;
    }

    /**
     * Accepts the same slots as the other full tables and throws for 1 to 3 and out of range. The
     * preset R.color.ii is kept for slots 7, 9 and 24. Slots 4 to 6, 12 and 15 to 19 match the
     * night table, while slots 13, 14, 20 to 22 and 29 to 31 match the normal table. For example,
     * slot 20 gives R.drawable.cc as in the normal table, not the night table's R.drawable.cd.
     */
    static int getPrivateResource(int pos) {
        int id = R.color.ii;
        switch (pos) {
            case 0:
                id = R.color.i6;
                break;
            case 4:
                id = R.drawable.i5;
                break;
            case 5:
                id = R.color.ac;
                break;
            case 6:
                id = R.drawable.i1;
                break;
            case 7:
                break;
            case 8:
                id = R.drawable.nj;
                break;
            case 9:
                break;
            case 10:
                id = R.drawable.p9;
                break;
            case 11:
                id = R.drawable.hw;
                break;
            case 12:
                id = R.drawable.nz;
                break;
            case 13:
                id = R.color.aj;
                break;
            case 14:
                id = R.color.an;
                break;
            case 15:
                id = R.drawable.av;
                break;
            case 16:
                id = R.drawable.il;
                break;
            case 17:
                id = R.drawable.nn;
                break;
            case 18:
                id = R.drawable.nm;
                break;
            case 19:
                id = R.drawable.nl;
                break;
            case 20:
                id = R.drawable.cc;
                break;
            case 21:
                id = R.drawable.c1;
                break;
            case 22:
                id = R.drawable.iw;
                break;
            // Slot 23 is set to R.color.aa here, the same id the normal table returns for that
            // slot through its preset.
            case 23:
                id = R.color.aa;
                break;
            case 24:
                break;
            case 25:
                id = R.color.am;
                break;
            case 26:
                id = R.drawable.n_;
                break;
            case 27:
                id = R.drawable.pd;
                break;
            case 28:
                id = R.color.dh;
                break;
            case 29:
                id = R.color.i8;
                break;
            case 30:
                id = R.color.i_;
                break;
            case 31:
                id = R.color.hl;
                break;
            default:
                throw new RuntimeException("PopupAddressBarStyle getPrivateResource");

        }
        return id;
    }

    /**
     * Slots 0 and 4 through 31 are valid, and slots 7, 9 and 24 keep the starting R.color.ii. Case
     * 24 is listed out of order, but case order in a switch does not affect the result. This table
     * also answers every slot outside 13 to 26 for getNightWarningResource, so edits there also
     * change the night warning theme.
     */
    static int getWarningResource(int pos) {
        // Night warning slots 7 and 9 reach this preset through the fallback in
        // getNightWarningResource, so changing it changes them too; slot 24 there is overridden
        // and is not affected.
        int id = R.color.ii;
        switch (pos) {
            case 0:
                id = R.color.i6;
                break;
            case 24:
                break;
            case 4:
                id = R.drawable.i6;
                break;
            case 5:
                id = R.drawable.i8;
                break;
            case 6:
                id = R.drawable.i2;
                break;
            case 7:
                break;
            case 8:
                id = R.drawable.nk;
                break;
            case 9:
                break;
            case 10:
                id = R.drawable.p_;
                break;
            // Slot 11 is a color here and in the unsafe table (R.color.a_), but it is a drawable
            // in the normal, night and private tables.
            case 11:
                id = R.color.a9;
                break;
            case 12:
                id = R.drawable.o1;
                break;
            case 13:
                id = R.color.aj;
                break;
            case 14:
                id = R.color.an;
                break;
            case 15:
                id = R.drawable.av;
                break;
            case 16:
                id = R.drawable.il;
                break;
            case 17:
                id = R.drawable.nn;
                break;
            case 18:
                id = R.drawable.nm;
                break;
            case 19:
                id = R.drawable.nl;
                break;
            case 20:
                id = R.drawable.cc;
                break;
            case 21:
                id = R.drawable.c1;
                break;
            case 22:
                id = R.drawable.iw;
                break;
            case 23:
                id = R.color.aa;
                break;
            case 25:
                id = R.color.am;
                break;
            case 26:
                id = R.drawable.n_;
                break;
            case 27:
                id = R.drawable.pd;
                break;
            case 28:
                id = R.color.dh;
                break;
            case 29:
                id = R.color.i9;
                break;
            case 30:
                id = R.color.ia;
                break;
            case 31:
                id = R.color.hm;
                break;
            default:
                throw new RuntimeException("PopupAddressBarStyle getWarningResource");

        }
        return id;
    }

    /**
     * This method overrides only slots 13 to 26 and sends every other slot to the warning table.
     * That includes slots 1 to 3 and out-of-range values, which then throw with the
     * warning table's message. The variable id has no initial value, so every new case must
     * assign it or the read at the return does not compile.
     */
    static int getNightWarningResource(int pos) {
        int id;
        switch (pos) {
            case 13:
                id = R.color.ak;
                break;
            case 14:
                id = R.color.ao;
                break;
            case 15:
                id = R.drawable.av;
                break;
            case 16:
                id = R.drawable.il;
                break;
            case 17:
                id = R.drawable.nn;
                break;
            case 18:
                id = R.drawable.nm;
                break;
            case 19:
                id = R.drawable.nl;
                break;
            case 20:
                id = R.drawable.cd;
                break;
            case 21:
                id = R.drawable.c2;
                break;
            case 22:
                id = R.drawable.ix;
                break;
            // Slot 23 has to be written out here because the warning table would return R.color.aa
            // for it; R.color.i1 matches what the night table returns through its preset.
            case 23:
                id = R.color.i1;
                break;
            // Without this case, slot 24 would fall back to the warning table's bare break and
            // return R.color.ii instead of R.color.d4.
            case 24:
                id = R.color.d4;
                break;
            case 25:
                id = R.color.am;
                break;
            case 26:
                id = R.drawable.n_;
                break;
            default:
                // For example, slot 29 yields R.color.i9 from the warning table, and slot 2 throws
                // there.
                id = getWarningResource(pos);
                break;
        }
        return id;
    }

    /**
     * This has the same shape as the warning table: slots 0 and 4 through 31, with 7, 9 and 24
     * keeping R.color.ii. It differs in the slot 4, 5, 6, 11 and 22 resources. It also serves as
     * the fallback for getNightUnsafeResource outside 13 to 26.
     */
    static int getUnsafeResource(int pos) {
        // Night unsafe slots 7 and 9 reach this preset through the fallback in
        // getNightUnsafeResource, so changing it changes them as well.
        int id = R.color.ii;
        switch (pos) {
            case 0:
                id = R.color.i6;
                break;
            case 24:
                break;
            case 4:
                id = R.drawable.i7;
                break;
            case 5:
                id = R.drawable.i9;
                break;
            case 6:
                id = R.drawable.i3;
                break;
            case 7:
                break;
            case 8:
                id = R.drawable.nk;
                break;
            case 9:
                break;
            case 10:
                id = R.drawable.p_;
                break;
            case 11:
                id = R.color.a_;
                break;
            case 12:
                id = R.drawable.o1;
                break;
            case 13:
                id = R.color.aj;
                break;
            case 14:
                id = R.color.an;
                break;
            case 15:
                id = R.drawable.av;
                break;
            case 16:
                id = R.drawable.il;
                break;
            case 17:
                id = R.drawable.nn;
                break;
            case 18:
                id = R.drawable.nm;
                break;
            case 19:
                id = R.drawable.nl;
                break;
            case 20:
                id = R.drawable.cc;
                break;
            case 21:
                id = R.drawable.c1;
                break;
            case 22:
                // Slot 22 here is R.drawable.ix, the id the night tables use, while the warning
                // table returns R.drawable.iw for the same slot.
                id = R.drawable.ix;
                break;
            case 23:
                id = R.color.aa;
                break;
            case 25:
                id = R.color.am;
                break;
            case 26:
                id = R.drawable.n_;
                break;
            case 27:
                id = R.drawable.pd;
                break;
            case 28:
                id = R.color.dh;
                break;
            case 29:
                id = R.color.i9;
                break;
            case 30:
                id = R.color.ia;
                break;
            case 31:
                id = R.color.hm;
                break;
            default:
                throw new RuntimeException("PopupAddressBarStyle getUnsafeResource");

        }
        return id;
    }

    /**
     * The override set and values for slots 13 to 26 are identical to getNightWarningResource.
     * Night warning and night unsafe therefore differ only through the day tables they fall back
     * to, for example slot 4 gives R.drawable.i6 versus R.drawable.i7.
     */
    static int getNightUnsafeResource(int pos) {
        // Like getNightWarningResource, id has no initial value, so the compiler rejects any new
        // case that does not assign it.
        int id;
        switch (pos) {
            case 13:
                id = R.color.ak;
                break;
            case 14:
                id = R.color.ao;
                break;
            case 15:
                id = R.drawable.av;
                break;
            case 16:
                id = R.drawable.il;
                break;
            case 17:
                id = R.drawable.nn;
                break;
            case 18:
                id = R.drawable.nm;
                break;
            case 19:
                id = R.drawable.nl;
                break;
            case 20:
                id = R.drawable.cd;
                break;
            case 21:
                id = R.drawable.c2;
                break;
            case 22:
                id = R.drawable.ix;
                break;
            case 23:
                id = R.color.i1;
                break;
            case 24:
                id = R.color.d4;
                break;
            case 25:
                id = R.color.am;
                break;
            case 26:
                id = R.drawable.n_;
                break;
            default:
                // Slots 0, 4 to 12 and 27 to 31 come from the unsafe table; for example, slot 11
                // gives R.color.a_. Slots 1 to 3 and out-of-range values throw with
                // getUnsafeResource's message, not this method's.
                id = getUnsafeResource(pos);
                break;
        }
        return id;
    }

    /**
     * Accepts slots 0 and 4 through 31 like the other full tables, but its preset R.color.aa is
     * kept only for slots 7 and 23. Slot 9 gets R.color.ax, and no other table gives slot 9
     * anything but its preset. Slot 24 sets R.color.ii explicitly, the value the private, warning
     * and unsafe tables return there through their presets.
     */
    static int getNormalResource(int pos) {
        int id = R.color.aa;
        switch (pos) {
            case 0:
                id = R.color.i6;
                break;
            case 23:
                break;
            case 4:
                id = R.drawable.i4;
                break;
            case 5:
                id = R.color.ab;
                break;
            case 6:
                id = R.drawable.i0;
                break;
            case 7:
                break;
            case 8:
                id = R.drawable.nh;
                break;
            case 9:
                id = R.color.ax;
                break;
            case 10:
                id = R.drawable.p9;
                break;
            case 11:
                id = R.drawable.hu;
                break;
            case 12:
                id = R.drawable.ny;
                break;
            case 13:
                id = R.color.aj;
                break;
            case 14:
                id = R.color.an;
                break;
            case 15:
                id = R.drawable.av;
                break;
            case 16:
                // Slots 16 to 19 are ik, h5, h4 and h3 here, while every other table, including
                // the night overrides, uses il, nn, nm and nl.
                id = R.drawable.ik;
                break;
            case 17:
                id = R.drawable.h5;
                break;
            case 18:
                id = R.drawable.h4;
                break;
            case 19:
                id = R.drawable.h3;
                break;
            case 20:
                id = R.drawable.cc;
                break;
            case 21:
                id = R.drawable.c1;
                break;
            case 22:
                id = R.drawable.iw;
                break;
            case 24:
                id = R.color.ii;
                break;
            case 25:
                id = R.color.al;
                break;
            case 26:
                id = R.drawable.na;
                break;
            case 27:
                id = R.drawable.pc;
                break;
            case 28:
                id = R.color.dg;
                break;
            case 29:
                id = R.color.i8;
                break;
            case 30:
                id = R.color.i_;
                break;
            case 31:
                id = R.color.hl;
                break;
            default:
                // Any slot outside 0 and 4 to 31 throws; the preset is never used as a fallback
                // for unlisted slots.
                throw new RuntimeException("PopupAddressBarStyle getNormalResource");

        }
        return id;
    }
}
