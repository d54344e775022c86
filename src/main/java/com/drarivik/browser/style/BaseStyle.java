/*
 * Gives the three shared resource ids (slots 0 to 2) for the normal and night themes. Other style
 * classes fall back to these tables for slots they do not define, and any other theme or slot
 * throws a RuntimeException.
 */
package com.drarivik.browser.style;

import com.telbenex.cc.R;

public class BaseStyle {

    // theme: 0 normal, 256 night
    public static int getResource(int theme, int slot) {
        switch (theme){
            case 0:
                return getNormalResource(slot);
            case 256:
                return getNightResource(slot);
        }
        throw new RuntimeException("BaseStyle getResource");
    }

    /**
     * Slots 0 and 1 are swapped relative to the normal table: R.color.ii is slot 0 at night but
     * slot 1 in the normal theme.
     */
    static int getNightResource(int slot) {
        switch (slot){
            case 0: {
                return R.color.ii;
            }
            case 1: {
                return R.color.ay;
            }
            case 2: {
                return R.drawable.ht;
            }
        }
        throw new RuntimeException("BaseStyle getNightResource");
    }

    static int getNormalResource(int slot) {
        switch (slot){
            case 0: {
                return R.color.ax;
            }
            case 1: {
                return R.color.ii;
            }
            case 2: {
                return R.drawable.hs;
            }
        }
        throw new RuntimeException("BaseStyle getNormalResource");
    }
}
