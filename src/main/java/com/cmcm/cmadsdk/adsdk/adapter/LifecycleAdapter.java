/*
 * Abstract adapter that joins the native loader adapter with lifecycle delegation and leaves
 * loading from a context and parameter map to subclasses.
 */
package com.cmcm.cmadsdk.adsdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cmcm.cmadsdk.adsdk.nativead.LifeCycleDelegate;

import java.util.Map;

public abstract class LifecycleAdapter extends NativeloaderAdapter implements LifeCycleDelegate {


    public abstract void loadAd(@NonNull Context context, @NonNull Map<String, Object> adMosRequest);
}
