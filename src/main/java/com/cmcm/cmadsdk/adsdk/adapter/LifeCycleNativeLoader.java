/*
 * Abstract loader that joins the NativeloaderAdapter base with LifeCycleDelegate and adds an
 * abstract initialize step taking a context and application metadata.
 */
package com.cmcm.cmadsdk.adsdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cmcm.cmadsdk.adsdk.nativead.LifeCycleDelegate;

import java.util.Map;

abstract public class LifeCycleNativeLoader extends NativeloaderAdapter implements LifeCycleDelegate {

	/**
	 * 初始化
	 */
	public abstract void initialize(@NonNull Context context, @NonNull Map<String, Object> applicationMetadata);

}
