/*
 * FrameLayout base for browser web view containers; subclasses supply the actual view through
 * getWebView. Touch dispatch swallows the release that ends a marked long press: callers set a URL
 * through setLongClickUrl before the finger lifts, and the next ACTION_UP consumes and clears it.
 * Two nested holders travel with it: HitTestInfo wraps a WebView hit-test result with an optional
 * override, and WebViewConfig bundles what a factory needs to build a view.
 */
package com.drarivik.browser.core.apis;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarivik.browser.core.kandroidwebview.ElementWebViewFactory;
import com.drarivik.browser.core.kandroidwebview.KAndroidWebViewFlipper;

public abstract class AbstractKWebView extends FrameLayout {

    public AbstractKWebView(Context context) {
        super(context);
    }

    public AbstractKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractKWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract View getWebView();
    
    /**
     * A non-empty value means the next ACTION_UP ends a long press; every ACTION_UP resets it to
     * null.
     */
    private String longClickUrl;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	boolean result;
    	// Only the release gets special handling; down, move and every other action go straight to
    	// super.
    	if(ev.getAction() == MotionEvent.ACTION_UP) {
    		boolean hasLongClickUrl;
            try {
                hasLongClickUrl = !TextUtils.isEmpty(longClickUrl);
                // On KITKAT and later no synthetic events are sent, but the up is still swallowed
                // below.
                if (hasLongClickUrl && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                	// After a long click, end the gesture on the web view with a synthetic move and cancel instead of the up event
                	View child = getChildAt(0);
                	if(child != null && child instanceof KAndroidWebViewFlipper) {
                		// obtain makes a copy, so the location and action can change without
                		// altering ev. The cancel is copied from the shifted move and so carries
                		// the same shifted coordinates.
                		MotionEvent moveEvent = MotionEvent.obtain(ev);
                		moveEvent.setLocation(moveEvent.getX() + 50, moveEvent.getY());
                		moveEvent.setAction(MotionEvent.ACTION_MOVE);
                		child.onTouchEvent(moveEvent);
                		MotionEvent cancelEvent = MotionEvent.obtain(moveEvent);
                		cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                		child.onTouchEvent(cancelEvent);
                	}
                }
            }finally{
            	// The mark is cleared in finally, so it is cleared even if the synthetic dispatch
            	// throws. A stale URL therefore cannot swallow a later release.
            	longClickUrl = null;
            }
            // A marked up returns true without reaching the children. For example,
            // setLongClickUrl("x") followed by a lift returns true, while the next lift goes to
            // super as usual.
            if (hasLongClickUrl) {
            	result = true;
            } else {
            	result = super.dispatchTouchEvent(ev);
            }
    	} else {
    		result = super.dispatchTouchEvent(ev);
    	}
        return result;
    }
    
    public void setLongClickUrl(String url) {
    	longClickUrl = url;
    }

    public static class HitTestInfo {

        private WebView.HitTestResult hitTestResult = null;
        private boolean overridden;

        private int overrideType;

        private String overrideExtra;

        public HitTestInfo() {
        }

        public HitTestInfo(WebView.HitTestResult hitTestResult) {
            this.hitTestResult = hitTestResult;
        }

        public int getType() {
            // Once setOverride has been called, the override wins. Otherwise the wrapped result's
            // type is used, and with no result (no-arg constructor) the type is UNKNOWN_TYPE.
            return overridden ? overrideType : (null != hitTestResult ? hitTestResult.getType() : WebView.HitTestResult.UNKNOWN_TYPE);
        }

        public String getExtra() {
            // With no wrapped result this returns an empty string, not null. An override returns
            // its extra exactly as passed, which may be null.
            return overridden ? overrideExtra : (null != hitTestResult ? hitTestResult.getExtra() : "");
        }

        /**
         * Nothing clears the flag, so after this call the wrapped result is ignored for type and
         * extra.
         */
        public void setOverride(int type, String extra) {
            overridden = true;
            overrideType = type;
            overrideExtra = extra;
        }

        /**
         * Independent of type and extra; it is only carried alongside them for the caller.
         */
        private View view;
        public void setView(View view) {
            this.view = view;
        }
        public View getView() {
            return view;
        }
    }

    /**
     * Mutable bag of inputs for building a web view; unset fields stay null or false.
     */
    public static class WebViewConfig {
        private IKWebViewSaveState saveState;
        private Context context;
        private boolean privateBrowsing;
        private boolean restoring;
        private ElementWebViewFactory webViewFactory;

        public void setContext(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public void setSaveState(IKWebViewSaveState saveState) {
            this.saveState = saveState;
        }

        public boolean getPrivateBrowsing() {
            return privateBrowsing;
        }

        public void setPrivateBrowsing(boolean privateBrowsing) {
            this.privateBrowsing = privateBrowsing;
        }

        public boolean getRestoring() {
            return restoring;
        }

        public void setRestoring(boolean restoring) {
            this.restoring = restoring;
        }

        public void setWebViewFactory(ElementWebViewFactory webViewFactory) {
            this.webViewFactory = webViewFactory;
        }
        
        public ElementWebViewFactory getWebViewFactory() {
        	return webViewFactory;
        }
    }

}
