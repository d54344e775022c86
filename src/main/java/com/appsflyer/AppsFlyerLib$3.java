/*
 * Callback built with an AppsFlyerLib instance, a mutable map and a weak reference to a Context;
 * on success it merges new entries into that map, saves it as JSON under "deeplinkAttribution" and
 * hands it to AppsFlyerLib.access$4600, and on failure it saves the map and calls
 * onAttributionFailure on AppsFlyerLib.ˏॱ.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements q.e {
    private AppsFlyerLib ˋ;
    private Map ॱ;
    private WeakReference ˊ;

    AppsFlyerLib$3(AppsFlyerLib appsFlyerLib, Map map, WeakReference weakReference) {
        this.ˋ = appsFlyerLib;
        this.ॱ = map;
        this.ˊ = weakReference;
    }

    /**
     * Skips the save once the Context has been collected, since the reference is weak and does not
     * keep it alive.
     */
    private void ˎ(Map<String, String> map) {
        if (this.ˊ.get() != null) {
            AppsFlyerLib.access$4500((Context) this.ˊ.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }

    /**
     * When AppsFlyerLib.ˏॱ is null this does nothing at all, not even the save.
     */
    @Override
    public final void ˋ(String str) {
        if (AppsFlyerLib.ˏॱ != null) {
            ˎ(this.ॱ);
            AppsFlyerLib.ˏॱ.onAttributionFailure(str);
        }
    }

    @Override
    public final void ॱ(Map<String, String> map) {
        for (String str : map.keySet()) {
            this.ॱ.put(str, map.get(str));
        }
        ˎ(this.ॱ);
        AppsFlyerLib.access$4600(this.ॱ);
    }
}
