/*
 * Resolves four resource ids (slots 0 to 3) for the drag-grid mask view in the normal and night
 * themes. Both tables are private, so getResource is the only entry point, and an unknown theme or
 * slot throws a RuntimeException.
 */
package com.drarivik.browser.style;

import com.telbenex.cc.R;

public class DragGridMaskViewStyle {

    // theme: 0 normal, 256 night
    public static int getResource(int theme, int slot) {
        switch (theme){
            case 0:
                return getNormalResource(slot);
            case 256:
                return getNightResource(slot);
        }
        throw new RuntimeException("DragGridMaskViewStyle getResource");
    }

    /**
     * Each slot keeps its resource type in both themes. Slot 2 is a color in both (R.color.aa
     * here, R.color.ii at night), and slots 0, 1 and 3 are drawables in both.
     */
    private static int getNormalResource(int slot) {
        switch (slot){
            case 0:{
                return R.drawable.hu;
            }
            case 1: {
                return R.drawable.oi;
            }
            case 2: {
                return R.color.aa;
            }
            case 3: {
                return R.drawable.kd;
            }
        }
        throw new RuntimeException("DragGridMaskViewStyle getNormalResource");
    }

    private static int getNightResource(int slot) {
        switch (slot) {
            case 0:{
                return R.drawable.hw;
            }
            case 1: {
                return R.drawable.oj;
            }
            case 2: {
                return R.color.ii;
            }
            case 3: {
                return R.drawable.kf;
            }
        }
        throw new RuntimeException("DragGridMaskViewStyle getNightResource");
    }

}
