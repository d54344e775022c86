/*
 * Container that hosts one KWebView at a time, adds a progress bar above it on first use, and
 * routes the web view's long-press and context-menu callbacks through a cached hit-test result.
 * While attached to a window, it listens on the controller's event bus for soft-keyboard
 * visibility events. It then injects a script that keeps the focused input visible. onLongClick
 * refreshes hitTestResult, and the context menu, showContextMenuWithExtra and getTag read it, so
 * they see the info from the most recent long press.
 */
package com.drarivik.browser.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarivik.browser.core.apis.AbstractKWebView;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.events.VisibilityCountPair;
import com.drarivik.browser.facebook.FacebookImageHelper;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.KProgressBar;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

/**
 * 存放 KWebView 网页视图的容器：
 * 1.用于存放KWebView的网页视图并维护进度条
 * 2.响应WebView长按事件
 */
public class KAndroidWebViewHolder extends FrameLayout implements View.OnCreateContextMenuListener, View.OnLongClickListener {
	private KProgressBar progressBar = null;
	private KWebView webView = null;
	/**
	 * May be null before the first long press or context menu.
	 */
	private AbstractKWebView.HitTestInfo hitTestResult;
	
	// 监听系统输入法状态，若必要则调整网页滚动位置
	private Object softKeyboardListener = new Object() {
		// Returns early with no hosted web view. For two hosts, it scrolls this container by the
		// event count directly; otherwise it builds the page script and schedules it.
		public void onEvent(VisibilityCountPair ev) {
			if (webView == null)
				return;
			String url = webView.getUrl();
			String host = CommonUtils.extractDomain(url);
			if ("m.ok.ru".equalsIgnoreCase(host) || "Plus.google.com".equalsIgnoreCase(host)) {
				scrollBy(0, ev.getCount());
				return;
			}
			
			// When show is set and the visible height differs from innerHeight, the script appends
			// a 1px-wide placeholder div as tall as the hidden part so the page can scroll far
			// enough. It then scrolls the focused INPUT or TEXTAREA into view with a 10px margin;
			// in every other case it removes the placeholder. Example: innerHeight 640 and count
			// 900 at ratio 2 give visible 450 and a 190px div, and an input bottom of 500 needs
			// 510, so it scrolls by 60.
			String functionTemplate = 
					"(function onSoftKeyboardEvent(show, viewVisibleHeightInDevicePixel) {\n" +
					"\tvar inputTopBottomMargin = 10;\n" +
					"\tvar placeholderDivId = 'ArmorflySoftKeyboard';\n" +
					"\tvar viewHeight = window.innerHeight;\n" +
					"\tvar viewVisibleHeight = viewVisibleHeightInDevicePixel / window.devicePixelRatio;\n" +
					"\tfunction myLog(message) {\n" +
					"\t}\n" +
					"\tfunction checkToRemovePlaceHolderDiv() {\n" +
					"\t\tvar placeHolderDiv = document.getElementById(placeholderDivId);\n" +
					"\t\tif (placeHolderDiv) {\n" +
					"\t\t\tmyLog('remove placeholder div');\n" +
					"\t\t\tplaceHolderDiv.parentNode.removeChild(placeHolderDiv);\n" +
					"\t\t}\n" +
					"\t}\n" +
					"\tfunction insertPlaceholderDiv(height) {\n" +
					"\t\tcheckToRemovePlaceHolderDiv();\n" +
					"\t\tvar placeHolderDiv = document.createElement('div');\n" +
					"\t\tplaceHolderDiv.setAttribute('id', placeholderDivId);\n" +
					"\t\tplaceHolderDiv.style.width = '' + 1 + 'px';\n" +
					"\t\tplaceHolderDiv.style.height = '' + height + 'px';\n" +
					"\t\tmyLog('add placeholder div of height:' + height);\n" +
					"\t\tdocument.body.appendChild(placeHolderDiv)\n" +
					"\t}\n" +
					"\tfunction isInput(theElement) {\n" +
					"\t\tif(theElement.tagName == 'INPUT' || theElement.tagName == 'TEXTAREA') {\n" +
					"\t\t\treturn true;\n" +
					"\t\t}\n" +
					"\t\treturn false;\n" +
					"\t}\n" +
					"\tfunction onSoftKeyboardShow() {\n" +
					"\t\tmyLog('onSoftKeyboardShow ' + 'viewHeight=' + viewHeight + ', viewVisibleHeight=' + viewVisibleHeight);\n" +
					"\n" +
					"\t\tvar focusedNode = document.activeElement;\n" +
					"\t\tif (!focusedNode || !isInput(focusedNode)) {\n" +
					"\t\t\tmyLog('Warning! not found focused input node');\n" +
					"\t\t\treturn;\n" +
					"\t\t}\n" +
					"\t\t\n" +
					"\t\tvar placeholderDivHeight = viewHeight - viewVisibleHeight;\n" +
					"\t\tinsertPlaceholderDiv(placeholderDivHeight);\n" +
					"\t\t\n" +
					"\t\tmyLog('focusedNode tagName is ' + focusedNode.tagName);\n" +
					"\t\tmyLog('focusedNode attribute name is ' + focusedNode.name);\n" +
					"\t\tvar focusRect = focusedNode.getBoundingClientRect();\n" +
					"\t\tmyLog('focusRect::' + focusRect.left + ',' + focusRect.top + ',' + focusRect.right + ',' + focusRect.bottom);\n" +
					"\t\tvar scrollValue = 0;\n" +
					"\t\tif (focusRect.top >= 0) {\n" +
					"\t\t\tvar minRequireHeight = focusRect.bottom + inputTopBottomMargin;\n" +
					"\t\t\tmyLog('minRequireHeight=' + minRequireHeight);\n" +
					"\t\t\tif (viewVisibleHeight >= minRequireHeight) {\n" +
					"\t\t\t\tmyLog('input visible, no need to scroll');\n" +
					"\t\t\t\treturn;\n" +
					"\t\t\t}\n" +
					"\t\t\tscrollValue = minRequireHeight - viewVisibleHeight;\n" +
					"\t\t} else {\n" +
					"\t\t\tscrollValue = focusRect.top - inputTopBottomMargin;\n" +
					"\t\t}\n" +
					"\t\tmyLog('window.scrollBy:' + scrollValue);\n" +
					"\t\tif (scrollValue != 0) {\n" +
					"\t\t\twindow.scrollBy(0, scrollValue);\n" +
					"\t\t}\n" +
					"\t}\n" +
					"\tif (show && viewHeight != viewVisibleHeight) {\n" +
					"\t\tonSoftKeyboardShow();\n" +
					"\t} else {\n" +
					"\t\tcheckToRemovePlaceHolderDiv();\n" +
					"\t}\n" +
					"})(%s);";
			
			// The visibility value and the count fill the show and viewVisibleHeightInDevicePixel
			// arguments, in that order.
			StringBuffer params = new StringBuffer();
			params.append(ev.getVisible())
			.append(",").append(ev.getCount());
			
			// The template must contain no other percent sign, since String.format would read it
			// as a specifier.
			final String functionScript = String.format(functionTemplate, params.toString());

			// 延迟 500ms 后在 UI 线程执行脚本
			ThreadManager.postDelayed(0, new Runnable() {
				
				@Override
				public void run() {
					// Checked again because the web view may have been removed during the delay.
					if (webView != null) {
						webView.evaluateJavascript(functionScript, false);
					}					
				}
			}, 500L);
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the unregister on detach, so only holders currently in a window react to
		// keyboard events.
		BrowserActivity.getInstance().getController().getEventBus().register(softKeyboardListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BrowserActivity.getInstance().getController().getEventBus().unregister(softKeyboardListener);
	}
	
    public KAndroidWebViewHolder(Context ctx) {
        super(ctx);
    }

    public KAndroidWebViewHolder(Context ctx,AttributeSet attrs) {
    	super(ctx, attrs);
    }

    public KAndroidWebViewHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * Children that are not a KWebView are added normally. A KWebView replaces the current one,
	 * gets the night-mode background and this holder as its long-click and menu listener, and is
	 * moved here from any former parent. Exceptions are logged, not rethrown.
	 */
	@Override
    public void addView(View view) {
    	if (view == null) {
            return;
        }
    	
    	try {
	        if (!(view instanceof KWebView)) {
	        	super.addView(view);
	        	return;
	        }
	        
	        // Adding the current web view again is a no-op.
	        if (view == webView && indexOfChild(view) != -1)
	        	return;
	        
			if (progressBar == null) {
				// Inflating into this container makes the progress bar a sibling of the web view.
				this.inflate(this.getContext(), R.layout.ao, this);
				progressBar = (KProgressBar) (this.findViewById(R.id.p_));
				BrowserActivity.getInstance().getController().getTabController().addStateListener(progressBar);
			}
	        
	        if (webView != null) {
	        	// This goes through the overridden removeView, which unhooks the old view and
	        	// nulls the field.
	        	this.removeView(webView);
	        }
    	
	        webView = (KWebView) view;
	        webView.applyBackgroundColor(SettingsModel.getInstance().isNightMode(), true);
	        webView.setOnCreateContextMenuListener(this);
	        webView.setOnLongClickListener(this);

	        // A view can have only one parent, and adding it while it is attached elsewhere would
	        // throw.
	        removeFromParent(webView);

        	super.addView(webView);
        
        	webView.setFocus();
        // The bar is raised after the add; otherwise the new child would draw over it.
        progressBar.bringToFront();
    	} catch (Exception e) {
    		DebugLog.log("KAndroidWebViewHolder", e.toString());
    	}
    }
    
	private void removeFromParent(View v) {
		if (v !=null) {
			ViewParent parent = v.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup)parent).removeView(v);
			}
		}
	}
    
    @Override
    public void removeView(View view) {
    	// Clearing the field lets a later addView of the same view pass the early return.
    	if (view == webView) {
    		webView.getWebView().setOnCreateContextMenuListener(null);
    		webView.getWebView().setOnLongClickListener(null);
    	
    		webView = null;
    	}
    	super.removeView(view);
    }
    
    @Override
	public void onCreateContextMenu(
			ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
    	// Passing false reuses the hit info cached by the preceding long click.
    	if(canShowContextMenu(false))
    		BrowserActivity.getInstance().getController().buildContextMenu(menu, v, menuInfo);
	}
    
    /**
     * Applies only on pages the helper's URL check accepts, and only for link hits. It stores the
     * pressed view, passes the link target to the helper, and returns true so onLongClick skips
     * its own menu.
     */
    private boolean handleImageLongClick(View v) {
    	if (null == webView || TextUtils.isEmpty(webView.getUrl()) || !FacebookImageHelper.isFacebookUrl(webView.getUrl()))
    		return false;
    	if (WebView.HitTestResult.SRC_ANCHOR_TYPE == hitTestResult.getType()) {
    		hitTestResult.setView(v);
    		FacebookImageHelper.extractImageUrl(webView, hitTestResult.getExtra());
    		return true;
    	}
    	
		return false;
    }
    
    private void setExtraData(String imageUrl) {
    	hitTestResult.setOverride(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, imageUrl);
    }
    
    /**
     * An empty URL shows the menu for the stored view with the hit info unchanged; a non-empty URL
     * first rewrites the hit info as an image link. With no stored view, nothing is shown.
     */
    public void showContextMenuWithExtra(String extraUrl) {
    	try {
			if (extraUrl.isEmpty()) {
				if (hitTestResult != null && hitTestResult.getView() != null)
					hitTestResult.getView().showContextMenu();
			} else {
				setExtraData(extraUrl);
				if (hitTestResult != null && hitTestResult.getView() != null)
					hitTestResult.getView().showContextMenu();
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

	}

	@Override
	public boolean onLongClick(View v) {
		boolean result = true;
		// If a menu applies, it records the page URL, then shows the menu unless the image path
		// handles it. Returning false leaves the long press unconsumed.
		if(canShowContextMenu(true)) {
			webView.setLongClickUrl(webView.getUrl());
			if (!handleImageLongClick(v))
				v.showContextMenu();
		} else 
			result = false;
		return result;
	}

	@Override
	public Object getTag(int key) {
		// One fixed key returns the cached hit info; any other key uses the normal tag lookup.
		if (2146435073 == key) {
			return hitTestResult;
		}
		return super.getTag(key);
	}
	
	/**
	 * With updateInfo true, or an empty cache, it asks for a fresh hit test. It is false with no
	 * web view or hit info, and for edit-field and unknown hit types.
	 */
	private boolean canShowContextMenu(boolean updateInfo){
    	boolean canShow = false;
    	
    	if (webView != null) {
    		if (updateInfo || hitTestResult == null)
    			hitTestResult = webView.getHitTestResult();
    
	    	if(hitTestResult != null) {
				int type = hitTestResult.getType();
	    		canShow = type != WebView.HitTestResult.EDIT_TEXT_TYPE
	    				&& type != WebView.HitTestResult.UNKNOWN_TYPE; //对文本输入框上下文菜单不需要展示（原生）
	    	}
    	}
    	
    	return canShow;
    }
	
	public AbstractKWebView.HitTestInfo getHitTestResult() {
		return hitTestResult;
	}
}
