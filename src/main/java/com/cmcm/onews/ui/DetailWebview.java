/*
 * Extends WebView to hold one ONews item and a page-ready flag, and to turn scrolling, touches and
 * horizontal flings into calls on an optional OnDetailWebviewTouchListener. onScrollChanged tracks
 * runs of scroll steps in one direction. onTouchEvent records where the finger went down, reports
 * moves and downward drags, and passes every event to a GestureDetector that detects flings.
 * setONews must run before any news getter, because each of them reads the news field directly.
 */
package com.cmcm.onews.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.cmcm.onews.model.ONews;

public class DetailWebview extends WebView{
	// log tag
	private String logTag = "DetailWebview";

	// 新闻数据
	private ONews news;

	// 页面是否加载完成
	private boolean pageReady;

	public Long lastLoadTime;

	private Context context;

	// 手势监测
	private GestureDetector gestureDetector;
	private OnDetailWebviewTouchListener touchListener;

	// 页面向下滚动的计数
	private int downScrollCount = 0;
	// 页面向上滚动的计数
	private int upScrollCount = 0;
	// 上一次页面滚动的纵坐标
	private int lastScrollY = 0;
	// 手指按下开始位置
	private float touchStartY = 0;
	// 屏幕宽度
	private float screenWidth = 0;

	public DetailWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 初始化gesture
		gestureDetector = new GestureDetector(getContext(), gestureListener);

		// Width is read once in pixels and sets the fling distance threshold.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// 不显示水平滚动条
		setHorizontalScrollBarEnabled(false);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	public boolean isNeedReSetTitle() {
		return needReSetTitle;
	}

	public boolean isPageReady() {
		return pageReady;
	}

	/**
	 * Returns true only when the body is neither null nor empty; throws NullPointerException if
	 * setONews has not been called.
	 */
	public boolean hasArticle() {
		return news.getBody() != null && !"".equals(news.getBody());
	}

	public String getArticle() {
		return news.getBody();
	}

	public ONews getONews() {
		return news;
	}

	public String getOrignalNewsUrl(){
		return news.getOriginalUrl();
	}
	public String getShareUrl(){
		return news.getUrl();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int scrollY = t;
		// The first upward step only records lastScrollY. From the second consecutive step,
		// onScrolledUp fires once the content has risen more than 10 px past that mark. For
		// example, moving from 500 to 495 sets the mark to 495, then reaching 480 gives 15 and
		// fires.
		if (scrollY < oldt) {
			upScrollCount ++;
			downScrollCount = 0;
			if (upScrollCount < 2) {
				lastScrollY = scrollY;
				return;
			} else if (lastScrollY - scrollY > 10) {
				if (touchListener != null) {
					touchListener.onScrolledUp();
				}
				upScrollCount = 0;
			}
		} else {
			// Equal positions count as downward. The distance must exceed 120 px from the recorded
			// mark; the mark is not moved until the counter restarts.
			upScrollCount = 0;
			downScrollCount ++;
			if (downScrollCount < 2) {
				lastScrollY = scrollY;
				return;
			} else if (scrollY - lastScrollY > 120) {
				if (touchListener != null) {
					touchListener.onScrolledDown();
				}
				downScrollCount = 0;
			}
		}
	}

	// 重写onTouchEvent方法
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartY = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && touchListener != null){
			touchListener.onTouchMove();
		}
		// A release more than 100 px below the press point also reports onScrolledUp.
		if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - touchStartY > 100 && touchListener != null) {
			touchListener.onScrolledUp();
		}
		// Every event reaches the detector before the WebView handles it; the detector's return
		// value is ignored.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	final int SCROLL_NONE = 0, SCROLL_POSITIVE = 1, SCROLL_NEGATIVE = -1;
	int mode = SCROLL_NONE;

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float startX = e1.getX();
			float endX = e2.getX();
			float startY = e1.getY();
			float endY = e2.getY();
			// A fling counts only if it travels more than 15% of the screen width (162 px on a
			// 1080 px screen) at more than 100 px/s. It is left or right only when the horizontal
			// distance is at least twice the vertical distance.
			if (Math.abs(startX - endX) > screenWidth * 15 / 100
					&& Math.abs(velocityX) > 100) {
				if (Math.abs(startX - endX) >= (Math.abs(startY - endY)*2)) {// 左右滑动
					if (startX > endX) {//是向左滑
						if (touchListener != null) {
							touchListener.onFlingLeft();
						}
					} else {
						if (touchListener != null) {
							touchListener.onFlingRight();
						}
					}
				}
				return true;
			}
			return false;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}
	};

	private int counter = 0;
	private int index = 0;
	private boolean needReSetTitle = true;

	public void setNeedReSetTitle(boolean needReSetTitle) {
		this.needReSetTitle = needReSetTitle;
	}

	public void setONews(ONews news) {
		this.news = news;
	}

	public void setOnDetailWebviewTouchListener(OnDetailWebviewTouchListener listener){
		touchListener = listener;
	}

	public void setPageReady(boolean pageReady) {
		this.pageReady = pageReady;
	}
	
	/**
	 * Callbacks come from onScrollChanged, onTouchEvent and the fling detector, always on the
	 * touch or scroll path.
	 */
	public interface OnDetailWebviewTouchListener{
		public void onFlingLeft();
		public void onFlingRight();
		public void onScrolledDown();
		public void onScrolledUp();
		public void onTouchMove();
	}
}
