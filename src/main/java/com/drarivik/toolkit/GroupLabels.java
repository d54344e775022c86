/*
 * Turns a history group type into its localized heading text from string resources, and returns
 * null when either argument is null.
 */
package com.drarivik.toolkit;

import android.content.Context;

import com.telbenex.cc.R;

class GroupLabels {
    public enum GroupType {
        Qrcode, Today, Yesterday, LongBefore;
    }

    /**
     * Each of the four constants returns from its own case; the final null return only satisfies
     * the compiler.
     */
    public static String getGroupLabel(Context activity, GroupType type) {
        if (type == null || activity == null) {
            return null;
        }

        switch (type) {
            case Qrcode: {
                return activity.getResources().getString(R.string.j0);
            }
            case Today: {
                return activity.getResources().getString(R.string.g4);
            }
            case Yesterday: {
                return activity.getResources().getString(R.string.g5);
            }
            case LongBefore: {
                return activity.getResources().getString(R.string.g3);
            }
        }
        return null;
    }
}
