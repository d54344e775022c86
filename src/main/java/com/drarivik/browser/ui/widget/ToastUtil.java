/*
 * Shows toasts from a string resource or a plain message, in two ways: each non-shared call builds
 * a new Toast, while the shared calls reuse one static Toast so that a new message replaces the
 * one on screen. Every public method returns silently on a null context, and resource variants
 * resolve the id through the context's resources before passing the text on.
 */
package com.drarivik.browser.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast sharedToast = null;

    public static void showShortResource(Context context, int resId) {
        if (context == null) {
            return;
        }
        // getString throws if resId does not name a string resource.
        String str = context.getResources().getString(resId);
        showToastMessage(context, str, true);
    }

    public static void showShortMessage(Context context, String message) {
        if (context == null) {
            return;
        }
        showToastMessage(context, message, true);
    }

    private static void showToastMessage(Context context, String message,
            boolean short_duration) {
        // true picks LENGTH_SHORT and false picks LENGTH_LONG; the public callers here only pass
        // true.
        if (short_duration) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showSharedShortResource(Context context, int resId) {
        if (context == null) {
            return;
        }
        String str = context.getResources().getString(resId);
        showSharedToast(context, str, true);
    }
    
    public static void showSharedLongMessage(Context context, String message){
    	if (context == null) {
            return;
        }
    	showSharedToast(context, message, false);
    }
    
    //static 类型的toast可以关闭原来显示的toast，快速响应下一个toast
    private static void showSharedToast(Context context, String message, boolean isShort){
    	// Short is the default; only isShort false switches the duration to LONG.
    	int duration = Toast.LENGTH_SHORT;
    	if (!isShort) {
    		duration = Toast.LENGTH_LONG;
    	}
    	// The toast is made once, with the application context. Later calls only swap
    	// text and duration.
    	if (sharedToast == null) {
    		sharedToast = Toast.makeText(context.getApplicationContext(), message, duration);
    	}else {
    		sharedToast.setText(message);
    		sharedToast.setDuration(duration);
		}
    	// show is called on both paths, so repeating the same text shows it again.
    	sharedToast.show();
    	
    }

    /**
     * Routes through the shared toast with long duration, so it replaces whatever shared toast is
     * showing rather than stacking a new one.
     */
    public static void showLongResource(Context context, int resId) {
        if (context == null) {
            return;
        }
        String str = context.getResources().getString(resId);
        showSharedToast(context, str, false);
    }
}
