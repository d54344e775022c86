/*
 * Watches the activity's window for height changes caused by the soft keyboard, and reacts by
 * scrolling the current web view or posting VisibilityCountPair events on the EventBus. The
 * constructor installs a global layout listener on the decor view. The listener's first call only
 * records the window height; later calls act only when the height differs from the last one
 * recorded. On two special-cased domains the listener scrolls the page so the touched point clears
 * the keyboard, and undoes that scroll when the window grows back. On other pages it posts a
 * toolbar visibility event instead, and touch and keyboard measurements are cached in fields
 * between the shrink and the grow.
 */
package com.drarivik.browser.screen;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.events.VisibilityCountPair;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.ScreenUtils2;

import de.greenrobot.event.EventBus;

/**
 * webview中输入框弹出键盘后遮挡webview内容部分：自动滚动输入框使其处于完全可见状态
 * */
public class ScrollKeyboardHelper {

	/**
	 * 0 means no measurement yet. It is set on the first layout pass and updated after each
	 * handled change.
	 */
	private int lastWindowHeight;
	private int visibleTop;
	/**
	 * This field and the three below are cached for one keyboard open/close cycle. A null or 0
	 * means the value is recomputed on the next change, and all four are reset together.
	 */
	private int[] touchLocation = null;
	private int scrollDelta = 0;
	private int keyboardHeight = 0;
	private int maxScrollRemaining = 0;
	private int touchBottomGap = 0;
	
	
	private View decorView = null ;
	
    public ScrollKeyboardHelper(final Activity activity, final EventBus mEventBus) {
		
        this.decorView = activity.getWindow().getDecorView();
        final View decorView = this.decorView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int h = r.height();
				if (lastWindowHeight == 0) {
					lastWindowHeight = h;
				}else{
					visibleTop = r.top;
					
					// Layouts that keep the same height are ignored, so ordinary relayouts do
					// nothing here.
					if (lastWindowHeight != h) {
						// The toolbar's height when it is visible, 0 otherwise. It is subtracted
						// from the space below the touch point and from the height reported in the
						// event.
						int navBarH = 0;
						View navBar = (BrowserActivity.getInstance() != null && BrowserActivity.getInstance().getController() != null)
								? BrowserActivity.getInstance().getController().getToolBar() : null;
						if (navBar != null && navBar.getVisibility() == View.VISIBLE) {
							navBarH = navBar.getHeight();
						}
						
						if(BrowserActivity.getInstance() != null){
							if(BrowserActivity.getInstance().getController() != null){
								ElementWebView webView = (ElementWebView) BrowserActivity.getInstance().getController().getCurrentWebView();
								if (webView != null) {
								    String url = CommonUtils.extractDomain(webView.getUrl());
								    if ("m.ok.ru".equalsIgnoreCase(url) ||
								            "Plus.google.com".equalsIgnoreCase(url)) { //针对OK页面批量，以及Google+评论框改变界面的适配
								        if (touchLocation == null) {
								            touchLocation = webView.getTouchLocation();
                                        }
								        if (touchBottomGap == 0) {
								            // Space between the touch point and the screen bottom,
								            // less the toolbar; touchLocation[0] serves as the
								            // vertical coordinate.
								            touchBottomGap = ScreenUtils2.getScreenHeightOrDefault() - (touchLocation[0] + navBarH);
                                        }
								        if (keyboardHeight == 0) {
								            keyboardHeight = ScreenUtils2.getScreenHeightOrDefault() - h;
                                        }
								        if (maxScrollRemaining == 0) {
								            // How far the page can still scroll down: the scaled
								            // content height minus the bottom edge of the current
								            // view. If the needed scroll is at least this much, an
								            // event is posted instead of scrolling.
								            maxScrollRemaining = (int) (webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY()));
                                        }
								      //加上额外的30dp
								        scrollDelta = keyboardHeight - touchBottomGap + ScreenUtils2.dpToPx(30f);
								        // Example: a 1920 px screen, a touch at 1500 and no
								        // toolbar give a gap of 420. A window height of 1100 gives
								        // a keyboard of 820, and with 30dp at 90 px the delta is
								        // 820 - 420 + 90 = 490. A gap larger than the keyboard
								        // means the touch point stays visible, so the cache is
								        // cleared and nothing scrolls.
								        if (touchBottomGap > keyboardHeight) {
								            touchLocation = null;
	                                        keyboardHeight = 0;
	                                        maxScrollRemaining = 0;
	                                        touchBottomGap = 0;
	                                        webView.resetTouchLocation();
                                        } else {
                                            // A smaller height means the keyboard opened, so the
                                            // page scrolls down by the delta. A larger height
                                            // means it closed, so the page scrolls back by the
                                            // same cached delta and the cache is cleared for the
                                            // next opening.
                                            if (lastWindowHeight > h) {
                                                if (scrollDelta >= maxScrollRemaining) {
                                                    mEventBus.post(new VisibilityCountPair(false, scrollDelta));
                                                } else {
									                webView.scrollBy(0, scrollDelta);
                                                }
                                            } else {
                                                if (scrollDelta >= maxScrollRemaining) {
                                                    mEventBus.post(new VisibilityCountPair(false, -scrollDelta));
                                                } else {
                                                    webView.scrollBy(0, -scrollDelta);
                                                }
				                                touchLocation = null;
                                                keyboardHeight = 0;
				                                maxScrollRemaining = 0;
				                                touchBottomGap = 0;
				                                webView.resetTouchLocation();
                                            }
                                        }
				                    } 
								    // Updated only when a current web view exists; otherwise the
								    // next layout is still compared with the older height.
								    lastWindowHeight = h;
								    //针对OK页面批量不进行隐藏底栏的动作
								    //针对Plus.google.com页面评论框进行的适配
								    if (!"m.ok.ru".equalsIgnoreCase(url) && !"Plus.google.com".equalsIgnoreCase(url)) {
                                        // The event carries the result of isNavBarVisible and the
                                        // new window height minus the toolbar height.
                                        mEventBus.post(new VisibilityCountPair(isNavBarVisible(activity, lastWindowHeight,
                                                visibleTop), lastWindowHeight - navBarH));
                                    }
								}
							}
						}
						
					}
				}
            }
        });
    }
	
	/**
	 * True when more than 40 px of the screen height lie outside the visible frame, counting the
	 * parts above and below it together. Example: 1920 - 1100 - 60 = 760 gives true; 1920 - 1860 -
	 * 60 = 0 gives false.
	 */
	private boolean isNavBarVisible(Activity act, int windowHeight,int visibleTop) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) act.getSystemService("window")).getDefaultDisplay()
				.getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		return (screenHeight - windowHeight - visibleTop) > 40; 
	}

}
