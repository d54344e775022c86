/*
 * Enum singleton INSTANCE holding one shared list of Activity objects.
 */
package com.cmcm.onews.api;

import android.app.Activity;

import java.util.ArrayList;

public enum ActivitiesMgr {
    INSTANCE;

    private ArrayList<Activity> activities = new ArrayList<Activity>();
}
