/*
 * Maps a theme code and a numeric slot to an Android resource id for the address bar, using one
 * lookup table per theme selected by getResource. Any theme or slot missing from its table throws
 * a RuntimeException naming the method, so callers must pass only listed codes; slot 2 appears in
 * no table. Several slots resolve to the same id across themes, and slot 3 is a color in some
 * themes but a drawable in others.
 */
package com.drarivik.browser.style;

import com.telbenex.cc.R;

public class AddressBarStyle {
    // theme: 0 normal, 1 private, 2 warning, 3 unsafe, 256 night
    public static int getResource(int theme, int slot) {
        // Example: getResource(2, 3) goes to getWarningResource and returns R.drawable.i8, while
        // getResource(0, 3) returns R.color.ab. The caller must therefore load slot 3 with the
        // resource type its theme gives.
        switch (theme){
            case 0:
                return getNormalResource(slot);
            case 1:
                return getPrivateResource(slot);
            case 2:
                return getWarningResource(slot);
            case 3:
                return getUnsafeResource(slot);
            case 256:
                return getNightResource(slot);

        }
        // Reached for any theme code other than 0, 1, 2, 3 or 256, for example 257.
        throw new RuntimeException("AddressBarStyle getResource");
    }

    /**
     * Slots 0, 1, 3 and 4 match the private table. Slots 5 to 11 differ from it, and slots 9 to 11
     * are colors that no other table uses.
     */
    static int getNightResource(int slot) {
        switch (slot){
            case 0:{
                return R.drawable.hz;
            }
            case 1:{
                return R.drawable.i5;
            }
            case 3:{
                return R.color.ac;
            }
            case 4:{
                return R.drawable.i1;
            }
            case 5:{
                return R.color.i1;
            }

            case 6:{
                return R.drawable.nt;
            }
            case 7:{
                return R.drawable.nw;
            }
            case 8: {
                return R.drawable.nq;
            }
            case 9:{
                return R.color.ai;
            }
            case 10:{
                return R.color.ae;
            }
            case 11: {
                return R.color.ag;
            }
            // Slot 12 returns R.drawable.k7 in all five tables.
            case 12: {
                return R.drawable.k7;
            }
        }
        // Slot 2, negative slots and slots above 12 end here.
        throw new RuntimeException("AddressBarStyle getNightResource");
    }

    /**
     * Shares slots 5 to 12 with the warning and unsafe tables, and slots 0, 1, 3 and 4 with the
     * night table.
     */
    static int getPrivateResource(int slot) {
        switch (slot){
            case 0:{
                return R.drawable.hz;
            }
            case 1:{
                return R.drawable.i5;
            }
            case 3:{
                return R.color.ac;
            }
            case 4:{
                return R.drawable.i1;
            }
            case 5:{
                return R.color.ii;
            }

            case 6:{
                return R.drawable.nu;
            }
            case 7:{
                return R.drawable.nx;
            }
            case 8: {
                return R.drawable.nr;
            }
            case 9:{
                return R.color.ah;
            }
            case 10:{
                return R.color.ad;
            }
            case 11: {
                return R.color.af;
            }
            case 12: {
                return R.drawable.k7;
            }
        }
        throw new RuntimeException("AddressBarStyle getPrivateResource");
    }

    /**
     * Differs from the unsafe table only in slots 1, 3 and 4. Slot 3 here is a drawable, unlike in
     * the normal, private and night tables.
     */
    static int getWarningResource(int slot) {
        switch (slot){
            case 0:{
                return R.drawable.j;
            }
            case 1:{
                return R.drawable.i6;
            }
            case 3:{
                return R.drawable.i8;
            }
            case 4:{
                return R.drawable.i2;
            }
            case 5:{
                return R.color.ii;
            }

            case 6:{
                return R.drawable.nu;
            }
            case 7:{
                return R.drawable.nx;
            }
            case 8: {
                return R.drawable.nr;
            }
            case 9:{
                return R.color.ah;
            }
            case 10:{
                return R.color.ad;
            }
            case 11: {
                return R.color.af;
            }
            case 12: {
                return R.drawable.k7;
            }
        }
        throw new RuntimeException("AddressBarStyle getWarningResource");
    }

    /**
     * Slots 0 and 5 to 12 are the same as in the warning table; slots 1, 3 and 4 hold their own
     * drawables.
     */
    static int getUnsafeResource(int slot) {
        switch (slot){
            case 0:{
                return R.drawable.j;
            }
            case 1:{
                return R.drawable.i7;
            }
            case 3:{
                return R.drawable.i9;
            }
            case 4:{
                return R.drawable.i3;
            }
            case 5:{
                return R.color.ii;
            }

            case 6:{
                return R.drawable.nu;
            }
            case 7:{
                return R.drawable.nx;
            }
            case 8: {
                return R.drawable.nr;
            }
            case 9:{
                return R.color.ah;
            }
            case 10:{
                return R.color.ad;
            }
            case 11: {
                return R.color.af;
            }
            case 12: {
                return R.drawable.k7;
            }
        }
        throw new RuntimeException("AddressBarStyle getUnsafeResource");
    }

    /**
     * Slot 0 matches the warning and unsafe tables, and slots 9 to 11 match the private, warning
     * and unsafe tables. Slots 1 and 3 to 8 are used only here.
     */
    static int getNormalResource(int slot) {
        switch (slot){
            case 0:{
                return R.drawable.j;
            }
            case 1:{
                return R.drawable.i4;
            }
            case 3:{
                return R.color.ab;
            }
            case 4:{
                return R.drawable.i0;
            }
            case 5:{
                return R.color.aa;
            }

            case 6:{
                return R.drawable.ns;
            }
            case 7:{
                return R.drawable.nv;
            }
            case 8: {
                return R.drawable.np;
            }
            case 9:{
                return R.color.ah;
            }
            case 10:{
                return R.color.ad;
            }
            case 11: {
                return R.color.af;
            }
            case 12: {
                return R.drawable.k7;
            }
        }
        throw new RuntimeException("AddressBarStyle getNormalResource");
    }
}
