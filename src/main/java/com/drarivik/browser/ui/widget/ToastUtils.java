/*
 * Shows toasts from a string or a string resource, and does nothing when the context is null.
 * showShortToast and showShortText build a new Toast on each call. showCachedShortToast and both
 * long variants share one static Toast, so repeated calls update that toast instead of creating
 * new ones.
 */
package com.drarivik.browser.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * A single shared Toast, created with the application Context and reused by every cached
	 * call.
	 */
	private static Toast toast = null;
	
	public static void showShortToast(Context context ,int resource){
		if (null != context){
			String toastString = context.getResources().getString(resource);
			makeToast(context,toastString,true);
		}
	}
	
	public static void showShortText(Context context ,String content){
		if (null != context){
			makeToast(context,content,true);
		}
	}
	
	public static void showCachedShortToast(Context context ,int resource){
		if (null != context){
			String toastString = context.getResources().getString(resource);
			showCachedToast(context,toastString,true);
		}
	}
	
	public static void showLongToast(Context context ,int resource){
		if (null != context){
			String toastString = context.getResources().getString(resource);
			showCachedToast(context,toastString,false);
		}
	}
	
	public static void showLongText(Context context ,String content){
		if (null != context){
			showCachedToast(context,content,false);
		}
	}
	
	/**
	 * bShort picks LENGTH_SHORT, otherwise LENGTH_LONG, for a toast made with the caller's own
	 * context.
	 */
	private static void makeToast(Context context, String toastString, boolean bShort) {
		if (bShort) {
			Toast.makeText(context,toastString,Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context,toastString,Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The first call creates the shared toast from the application context. Later calls only swap
	 * its text and duration, so the context argument matters only that first time.
	 */
	private static void showCachedToast(Context context, String toastString, boolean bShort){
		int duration = Toast.LENGTH_SHORT;
		if (!bShort){
			duration = Toast.LENGTH_LONG;
		}
		if (null == toast) {
			toast = Toast.makeText(context.getApplicationContext(), toastString, duration);
		}else{
			toast.setText(toastString);
			toast.setDuration(duration);
		}
		toast.show();
	}
}
