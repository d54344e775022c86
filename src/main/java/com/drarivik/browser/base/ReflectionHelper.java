/*
 * Reaches into platform internals by reflection. disableAccessibilityManager forces the
 * accessibility manager's private enabled flag to false on API 16–18. clearWebViewCallbacks finds
 * a WebView's internal callback proxy, drops its queued messages and wakes one waiting thread, if
 * any. Both rely on setField and getField, which print and swallow reflection failures instead of
 * throwing.
 */
package com.drarivik.browser.base;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;

import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionHelper {
  public static void disableAccessibilityManager(Context context) {
    // Disable the AccessibilityManager for API level from 16 to 18
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
        Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      AccessibilityManager am = AccessibilityManager.getInstance(context);
      BrowserLog.debug("ReflectionHook","am isEnabled:" + am.isEnabled());

      setField(am, "mIsEnabled", Boolean.FALSE);
    }
  }

  public static void clearWebViewCallbacks(WebView webView)
  {
    // Below API 16 these defaults survive, so the field is read from the superclass of the
    // WebView's runtime class; API 19 and above do nothing.
    boolean useSuperClass = true;
    Object webViewObj = webView;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      Class<?> cls = null;
      Method m = null;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
          Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
      {
        try {
          cls = ReflectUtils.findClass("android.webkit.WebViewClassic");
          m = ReflectUtils.findMethod(cls, "fromWebView", WebView.class);
          webViewObj = m.invoke(null, webView);
          // getField then searches the returned object's own class rather than its superclass.
          useSuperClass = false;
        }
        catch (Exception e) {
          BrowserLog.warn("ReflectionHook","WebViewClassic.fromWebView exception" + e.getMessage());
          webViewObj = null;
        }
      } else {
        webViewObj = null;
      }
    }

    if (webViewObj != null) {
      Object callBackObj = getField(webViewObj, "mCallbackProxy", useSuperClass);
      if ((callBackObj != null) && ((callBackObj instanceof Handler))) {
        ((Handler)callBackObj).removeCallbacksAndMessages(null);

        // notify needs the object's monitor, hence the synchronized block; without it
        // IllegalMonitorStateException is thrown.
        synchronized (callBackObj) {
          callBackObj.notify();
        }
      }
      
    }
  }

  /**
   * Only fields declared on the target's exact runtime class are found, not inherited ones;
   * failures are printed and ignored, and a null target throws NullPointerException.
   */
  public static void setField(Object targetObject, String field, Object param){ 
	  Class<?> cls = targetObject.getClass(); 
	  try { 
        Field declaredField = cls.getDeclaredField(field); 
        declaredField.setAccessible(true); 
        declaredField.set(targetObject, param); 
	  } catch (NoSuchFieldException e) { 
	      e.printStackTrace(); 
	  } catch (IllegalArgumentException e) { 
	      e.printStackTrace(); 
	  } catch (IllegalAccessException e) { 
	      e.printStackTrace(); 
	  } 
  }
  
  
  /**
   * Returns null when the field is missing or unreadable as well as when its value is null;
   * useSuperClass searches exactly one class up.
   */
  public static Object getField(Object targetObject, String field,boolean useSuperClass){ 
	  Object getObject = null;
	  Class<?> cls =  useSuperClass? targetObject.getClass().getSuperclass() : targetObject.getClass(); 
	  try { 
          Field declaredField = cls.getDeclaredField(field); 
          declaredField.setAccessible(true); 
          getObject = declaredField.get(targetObject); 
	  } catch (NoSuchFieldException e) { 
	      e.printStackTrace(); 
	  } catch (IllegalArgumentException e) { 
	      e.printStackTrace(); 
	  } catch (IllegalAccessException e) { 
        e.printStackTrace(); 
	  } 
	  return getObject;
  }
  
}
