/*
 * Keeps its own width and height apart from its bounds and sizes the content layer to a rectangle
 * of that size anchored at the bounds' top-left corner. It re-applies this whenever the size or
 * the bounds change, and it refuses outside layout listeners.
 */
package com.drarivik.browser.tabswitch.gl_draw.glview;

import android.graphics.RectF;

/**
 * 具有自身尺寸视图。
 */
public class GLSizedView extends GLViewBase {
	private float width;
	private float height;
	
	private void applySize(){
		// While bounds are empty the layer is left alone; the stored size is applied on the next
		// setBounds. Bounds at (10,20) with size 100×50 give a layer of (10,20,110,70).
		if(!getBounds().isEmpty()){
			RectF rect= new RectF(getBounds());
			rect.right= rect.left + width;
			rect.bottom= rect.top + height;
			getContentLayer().setBounds(rect);
		}
	}
	
	/**
	 * 设置View大小。
	 */
	public void setSize(float w, float h){
		// Empty bounds skip the equality shortcut, so a repeated size is stored again and
		// re-applied.
		if(width!=w || height!=h || getBounds().isEmpty()){
			width=w;
			height=h;
			applySize();
		}
	}

	@Override
	public void setBounds(RectF bounds) {
		super.setBounds(bounds);
		applySize();
	}

	@Override
	public void setLayoutListener(GLLayer.LayoutListener listener) {
		throw new RuntimeException("Cann't be called!");
	}

}
