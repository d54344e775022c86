/*
 * A node in a tree of rectangles drawn with OpenGL. Each node holds bounds in its parent's
 * coordinates, background and overlay quads, children, visibility, alpha and an optional touch
 * listener. draw clips to the view's screen rectangle, paints background, own content and overlay,
 * then draws the children under a matrix moved to this view's top-left. Touch input enters at the
 * root: onDown stores the topmost child under the point in touchedChild, later gestures go to that
 * child in its own coordinates, and onSingleTap ends the gesture. Changes to bounds, visibility,
 * background or colours set the shared render flag.
 */
package com.drarivik.browser.tabswitch.gl_draw.glview;

import android.graphics.RectF;
import android.view.View;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLBaseNode;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLDrawState;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRender;
import com.drarivik.browser.tabswitch.gl_draw.igl_draw.ITouchEvent;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 视图类，表示一个界面元素。
 */
public class GLView extends GLBaseNode implements ITouchEvent {
	/**
	 * View的全局计数器。
	 */
	public static int viewCount = 0;// 默认值为0，递增。
	/**
	 * Written by the scene when the surface changes size; this class does not read them.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * 视图在父视图坐标中的范围。
	 */
	private RectF bounds = new RectF();// 默认为RectF的无参构造，即四个值都是0，
										// 注意：对于RectF类，四个元素的结构为：左上角和右下角。

	/**
	 * Touch的监听引用对象。
	 */
	private OnTouchListener touchListener = null;// 默认为空引用。

	/**
	 * 表示当前视图元素是否可见。
	 */
	private boolean visible = true;// 默认可见。

	/**
	 * 视图元素的唯一标识ID。
	 */
	private int id = 0;// 默认从0开始。

	/**
	 * 表示父View元素。
	 */
	private GLView parent= null;// 默认为空。

	/**
	 * 子视图列表。
	 */
	protected CopyOnWriteArrayList<GLView> children = new CopyOnWriteArrayList<GLView>();

	/**
	 * 背景层渲染器。
	 */
	private GLTexturedQuad backgroundRenderer = new GLTexturedQuad();

	/**
	 * 前景层，绘制在自身内容之上。
	 */
	private GLTexturedQuad overlay = new GLTexturedQuad();

	/**
	 * 当前被按下的子视图。
	 */
	private GLView touchedChild = null;// 默认为空。

	/**
	 * Drawing is skipped only at exactly 0.
	 */
	private float alpha = 1.0f;// 视图透明度，从0-1，0完全透明，1完全不透。

	public GLView() {
		// Each new view takes the current counter as its id, so views made one after another get
		// 0, 1, 2 and so on.
		id = viewCount;
		viewCount++;
	}
	
	public void recycle(){
		lockThread();
		// Recurses into the children before its own quads, but keeps them in the list.
		for(GLView child: children){
			child.recycle();
		}
		backgroundRenderer.recycle();
		overlay.recycle();
		unlockThread();
	}

	/**
	 * Frees the GL textures of this view and its descendants; they are loaded again when drawn.
	 */
	public void release() {
		// Unlike recycle, this runs without taking the thread lock.
		for (GLView child : children) {
			child.release();
		}
		backgroundRenderer.releaseTexture();
		overlay.releaseTexture();
	}

	/**
	 * The size the content needs; a view without content of its own needs its bounds.
	 */
	public float[] getContentSize() {
		// A view with no content of its own reports its bounds size.
		return getSize();
	}

	public GLTexturedQuad getOverlay() {
		return overlay;
	}

	/**
	 * 绘制前景层。
	 */
	public void drawForeground(GL10 gl) {
		overlay.draw(gl);
	}

	/**
	 * Called with the new bounds after they change; lays out the background and the overlay.
	 */
	public void onLayout(RectF bounds) {
		backgroundRenderer.setBounds(bounds);
		overlay.setBounds(bounds);
	}

	/**
	 * 获得视图元素的宽度。
	 * 
	 * @return
	 */
	public float getWidth() {
		return bounds.width();
	}

	public RectF getBounds() {
		return bounds;
	}

	/**
	 * 获得视图元素的高度。
	 * 
	 * @return
	 */
	public float getHeight() {
		return bounds.height();
	}

	/**
	 * 判断当前元素是否可视。
	 * 
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Adds the left and top of every ancestor but not of this view. A parent at (10,20) inside a
	 * root at (0,100) adds (10,120); baseOffset needs at least two elements.
	 */
	public void accumulateOffset(float[] baseOffset){
		GLView parent= getParent();
		while(parent!=null){
			RectF parrentBounds= parent.getBounds();
			baseOffset[0]+= parrentBounds.left;
			baseOffset[1]+= parrentBounds.top;
			parent= parent.getParent();
		}
	}

	/**
	 * 设置是否可视。
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		// Setting the same value does nothing. Otherwise the children are told, then this view
		// updates its own background and notifies them again.
		if (this.visible != visible) {
			this.visible = visible;
			// 也是要实现可视化变化事件通知。
			for (GLView child : children) {
				child.notifyChildVisible(this);
			}
			onChildVisibilityChanged(this, visible);
			//通知请求绘制。
			requestRender();
		}
	}

	/**
	 * 绘制自身内容。 由子类重载实现。
	 * 
	 * @param gl
	 */
	public void onDrawSelf(GL10 gl) {

	}

	public GLView getParent() {
		return parent;
	}

	public void setParent(GLView parent) {
		this.parent = parent;
	}

	/**
	 * 判断点是否落在视图元素中。
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean containsPoint(float x, float y) {
		return bounds.contains(x, y);
	}


	/**
	 * 绘制背景。
	 * 
	 * @param gl
	 */
	public void drawBackground(GL10 gl) {
		backgroundRenderer.draw(gl);
	}

	/**
	 * 增加一个子视图。
	 * 
	 * @param view
	 */
	public void addChild(GLView view) {
		// Adding a view to itself is ignored; the parent is set even when the view is already
		// listed, and duplicates are never added.
		if (view != null && !this.equals(view)) {
			view.setParent(this);
			if (!children.contains(view)) {
				children.add(view);
			}
		}
	}

	/**
	 * 将边界变化通知给子视图。
	 */
	public void notifyBoundsChanged(GLView sender, RectF beforeBounds, RectF afterBounds) {
		if (!children.isEmpty()) {
			for (GLView child : children) {
				child.notifyBoundsChanged(this, beforeBounds, afterBounds);
			}
		}
	}

	/**
	 * 绘制子视图列表内容。
	 * 
	 * @param gl
	 */
	public void drawChildren(GL10 gl) {
		// With no children, no matrix work is done.
		if (!children.isEmpty()) {
			lockThread();// 锁定线程
			GLMatrixManager mgr= GLMatrixManager.getInstance();
			mgr.saveMatrix(gl);
			// Moving by this view's left/top lets children draw in local coordinates; each child
			// sits between its own save/restore so its translation does not reach its siblings.
			mgr.translate(gl, bounds.left, bounds.top, 0.0f);
			// List order is paint order, so later children draw on top; onDown walks the list
			// backwards for the same reason.
			for (GLView child : children) {
				mgr.saveMatrix(gl);
				child.draw(gl);
				mgr.restoreMatrix(gl);
			}
			mgr.restoreMatrix(gl);
			unlockThread();// 释放线程
		}
	}


	/**
	 * 移除子视图。
	 * 
	 * @param view
	 */
	public void removeChild(GLView view) {
		if (view != null) {
			// The parent link is cleared even when the view is not a child, but only an actual
			// child is recycled.
			view.setParent(null);// 要注意将其父视图置为空。
			if (children.contains(view)) {
				children.remove(view);
                view.recycle();
			}
		}
	}

	/**
	 * 移除所有子视图。
	 */
	public void removeAllChildren() {

		// The children are snapshotted before clearing so they can be recycled after the list is
		// already empty; their parent links are left as they are.
		CopyOnWriteArrayList<GLView> tmp = (CopyOnWriteArrayList<GLView>) children
				.clone();
		children.clear();
		for (GLView child : tmp) {
            child.recycle();
		}
		tmp.clear();
	}

	/**
	 * 获得Touch的监听处理对象。
	 * 
	 * @return
	 */
	public OnTouchListener getTouchListener() {
		return touchListener;
	}

	/**
	 * 设置Touch监听处理对象。
	 * 
	 * @param listener
	 */
	public void setOnTouchListener(OnTouchListener listener) {
		this.touchListener = listener;
	}

	/**
	 * 设置背景颜色，可以设置1、2或4个颜色值。
	 * 
	 * @param colors
	 */
	public void setBackgroundColor(int... colors) {
		// Only 1, 2 or 4 colours are accepted; any other count throws.
		if (colors.length == 1 || colors.length == 2 || colors.length == 4) {
			backgroundRenderer.setColors(colors);
			requestRender();
		} else {
			throw new RuntimeException("背景颜色个数设置错误！");
		}
	}

	/**
	 * 设置背景贴图数据。
	 * 
	 * @param data
	 * @param isDispose
	 */
	public void setBackgroundData(BitmapTexture data, boolean isDispose) {
		backgroundRenderer.setTexture(data, isDispose);
		requestRender();
	}

	/**
	 * 获得背景层绘制器对象。
	 * 
	 * @return
	 */
	public GLTexturedQuad getBackgroundRenderer() {
		return backgroundRenderer;
	}
	

	/**
	 * Takes x, y, width, height; (10,20,100,50) becomes RectF(10,20,110,70). Fewer than four
	 * values are ignored.
	 */
	public void setBounds(float... bounds) {
		if(bounds.length>=4){
		   this.setBounds(new RectF(bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3]));
		}
	}
	
	public void setBounds(RectF bounds){
		// Null or equal bounds do nothing; the old bounds are copied because this.bounds is
		// changed in place and then handed to children.
		if(bounds!=null && !bounds.equals(this.bounds)){
			RectF before= new RectF(this.bounds);
			this.bounds.set(bounds);
			//通知itme进行重新布局或重新设置边界
			for(GLView child: children){
				child.notifyBoundsChanged(this, before, this.bounds);
			}
			onLayout(this.bounds);
			requestRender();
		}
	}
	
	/**
	 * 请求进行重新渲染。
	 */
	public void requestRender(){
		// A static flag shared by every view, set by any change that needs a new frame.
		GLRender.setDirty(true);
	}
	
	/**
	 * 更新Item可视化状态。此函数一般是内部使用，不需要外部使用。
	 */
	public void notifyChildVisible(GLView sender) {
		// A hidden view ignores the notice, which also stops it from going further down that
		// branch.
		if(isVisible()){
			onChildVisibilityChanged(sender, sender.isVisible());
		}
	}

	/**
	 * 某个View可视化状态已经发生变化，基类中更新背景层并通知子视图，如果有需要，请在子类中实现。
	 * 
	 */
	public void onChildVisibilityChanged(GLView view, boolean visible) {
		// The background follows the visibility of the view that changed, and the notice then goes
		// on down the tree.
		backgroundRenderer.setVisible(view.isVisible());
		//通知发生变化
		for (GLView child : children) {
			child.notifyChildVisible(view);
		}
	}


	public RectF getWorldBounds() {
		return computeScreenBounds();
	}

	/**
	 * 计算View的世界坐标中的位置范围。
	 * 
	 * @return
	 */
	public RectF computeScreenBounds() {
		// Moves the rectangle into each ancestor's parent space and clips it to that ancestor. A
		// view at (0,0,50,50) inside a parent at (100,100,130,200) becomes (100,100,150,150), then
		// (100,100,130,150) after clipping. intersect leaves the rectangle unchanged when there is
		// no overlap, hence the explicit setEmpty.
		RectF ret = new RectF(bounds);
		GLView parent = getParent();
		while (parent != null && !ret.isEmpty()) {
			RectF parrentBounds = parent.getBounds();
			ret.offset(parrentBounds.left, parrentBounds.top);
			if (!ret.intersect(parrentBounds)) {
				ret.setEmpty();
			}
			parent = parent.getParent();
		}
		return ret;
	}

	public RectF getScreenBounds() {
		return computeScreenBounds();
	}

	/**
	 * 绘制自身以及子视图的内容。
	 * 
	 * @param gl
	 */
	public void draw(GL10 gl) {

		// A hidden view, a zero alpha or a fully clipped rectangle skips this view and all its
		// children.
		if(isVisible() && alpha!=0.0f){
		    RectF screenBounds= getScreenBounds();
		    if(!screenBounds.isEmpty()){
		        lockThread();
		        // The clip covers only this view's own layers; it is popped before the children
		        // draw, and each child clips to its own screen rectangle, which is already limited
		        // by its ancestors.
		        GLDrawState.getInstance().pushClip(gl, screenBounds);
			    drawBackground(gl);
			    onDrawSelf(gl);
			    drawForeground(gl);
		        GLDrawState.getInstance().popClip(gl);
			    drawChildren(gl);
			    unlockThread();
			}
		}

	}
	/**
	 * 将带View参数的触摸事件转发给当前按下的子视图。
	 */
	@Override
	public boolean onClick(View view, float x, float y) {
		// Converts to this view's local coordinates before forwarding, the same way every other
		// gesture handler here does.
		float tx = x - bounds.left;
		float ty = y - bounds.top;
		boolean ret = false;
		if (visible) {
			if (touchedChild != null) {
				ret = touchedChild.onClick(view, tx, ty);
			}
		}
		return ret;
	}

	@Override
	public boolean onDown(float x, float y) {
		float tx = x - bounds.left;
		float ty = y - bounds.top;

		boolean ret = false;
		if (visible) {
			// Every new down clears the previous target. A child that does not claim the down but
			// has a listener still becomes the target, so onSingleTap can call the listener later.
			touchedChild = null;

			int count = children.size();
			for (int i = count - 1; i >= 0; i--) {
				GLView child = children.get(i);
				if (child.containsPoint(tx, ty)) {
					if (child.onDown(tx, ty)) {
						ret = true;
						touchedChild = child;
						break;
					} else if (child.getTouchListener() != null) {
						touchedChild = child;
						break;
					}
				}
			}
		}
		// 1---依次下发触摸事件。
		return ret;
	}

	@Override
	public boolean onFling(float x, float y, float dx, float dy,
			float inSpeedX, float inSpeedY) {
		float tx = x - bounds.left;
		float ty = y - bounds.top;
		float tdx = dx - bounds.left;
		float tdy = dy - bounds.top;

		boolean ret = false;
		if (visible) {
			if (touchedChild != null) {
				ret = touchedChild.onFling(tx, ty, tdx, tdy, inSpeedX,
						inSpeedY);
			}
		}
		return ret;
	}

	@Override
	public boolean onScroll(float x, float y, float dx, float dy,
			float inSpeedX, float inSpeedY) {
		float tx = x - bounds.left;
		float ty = y - bounds.top;
		float tdx = dx - bounds.left;
		float tdy = dy - bounds.top;

		boolean ret = false;
		if (visible) {
			if (touchedChild != null) {
				ret = touchedChild.onScroll(tx, ty, tdx, tdy, inSpeedX,
						inSpeedY);
			}
		}
		return ret;
	}

	@Override
	public boolean onSingleTap(float x, float y) {
		float tx = x - bounds.left;
		float ty = y - bounds.top;

		boolean ret = false;
		if (visible) {
			if (touchedChild != null) {
				ret = touchedChild.onSingleTap(tx, ty);
				OnTouchListener listener = touchedChild.getTouchListener();
				// The listener runs only when the child did not handle the tap and the point is
				// still inside the child; touchedChild is then cleared to end the gesture.
				if (!ret && touchedChild.containsPoint(tx, ty) && listener != null) {
					ret = listener.onTouch(touchedChild);
				}
				touchedChild = null;
			}
		}

		return ret;
	}

	@Override
	public boolean onShowPress(float x, float y) {
		float tx = x - bounds.left;
		float ty = y - bounds.top;

		boolean ret = false;
		if (visible) {
			if (touchedChild != null) {
				ret = touchedChild.onShowPress(tx, ty);
			}
		}

		return ret;
	}

	@Override
	public boolean onSingleTapUp(float x, float y) {
		float tx = x - bounds.left;
		float ty = y - bounds.top;
		boolean ret = false;
		if (visible) {
			if (touchedChild != null) {
				ret = touchedChild.onSingleTapUp(tx, ty);
			}
		}

		return ret;
	}

	/**
	 * 设置视图透明度，保存的值限制在0到1之间。
	 * 
	 * @param alpha
	 */
	public void setAlpha(float alpha) {
		// Clamped so that 1.5 becomes 1.0 and -0.2 becomes 0.0.
		this.alpha= Math.max(0.0f, Math.min(1.0f, alpha));
		backgroundRenderer.setAlpha(alpha);
	}

	/**
	 * Shows the view at the given stage of a fade, 0 hidden to 1 fully shown.
	 */
	public void setProgress(float progress) {
		setAlpha(progress);
	}

	public float[] getSize(){
		// Returns a new {width, height} array on each call.
		return new float[]{getBounds().width(), getBounds().height()};
	}
	
	/**
	 * 设置Y轴方向的top。
	 * @param top
	 */
	public void setTopPosition(float top){
		RectF currentRect= new RectF(getBounds());
		// Keeps left, width and height and moves the view so its top equals the argument:
		// (10,20,110,70) with top 100 becomes (10,100,110,150). It goes through setBounds, so
		// children are notified.
		currentRect.offset(0, top-currentRect.top);
		setBounds(currentRect);
	};

	/**
	 * 用于触摸处理的回调接口。
	 */
	public interface OnTouchListener {
		/**
		 * The return value becomes the result of the parent's onSingleTap.
		 */
		public boolean onTouch(GLView view);
	}


	@Override
	public void releaseThread() {
		super.releaseThread();
		backgroundRenderer.releaseThread();
	}
}
