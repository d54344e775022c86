/*
 * Draws three textured layers that slide vertically as the multi-window state manager animates.
 * setStateManager registers the view as the manager's listener, and each start, update and end
 * callback hands the progress to applyState, which picks from the state and sub-state whether and
 * in which direction layoutSlides moves the layers. onDrawSelf paints the layers inside the view's
 * bounds, and recycle releases them.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.drarivik.browser.tabswitch.MultiWindowStateManager;
import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLLayer;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;

import javax.microedition.khronos.opengles.GL10;

public class MultiWindowView extends GLView implements
MultiWindowStateManager.OnAnimatListener {
	private GLLayer mainLayer;
	private GLLayer frontLayer;
	private GLLayer backLayer;
	private MultiWindowStateManager windowState;
	private boolean skipAnimation = true;
	
	public MultiWindowView() {
		mainLayer = new GLLayer();
		frontLayer = new GLLayer();
		backLayer = new GLLayer();
	}
	
	// Slides the front and main layers up and the back layer in from the bottom.
	private void layoutSlides(float progress) {
		// Each layer is laid out at twice its reported size. With a 100x200 layer, a view 800 high
		// and progress 0.25, front and main get top -100, bottom 300, right 200, and back gets top
		// 500, bottom 900. At 0 the back layer sits flush with the view's bottom; at 1 every layer
		// is outside the view.
		int[] layerSizes = frontLayer.getSize();
		layerSizes[0] = layerSizes[0] * 2;
		layerSizes[1] = layerSizes[1] * 2;
		float top = 0 - progress * layerSizes[1];
		float right = layerSizes[0];
		float bottom = layerSizes[1] * (1 - progress);
		RectF rect = new RectF(0, top, right, bottom);
		
		frontLayer.setRect(rect);
		
		layerSizes = mainLayer.getSize();
		layerSizes[0] = layerSizes[0] * 2;
		layerSizes[1] = layerSizes[1] * 2;
		top = 0 - progress * layerSizes[1];
		right = layerSizes[0];
		bottom = layerSizes[1] * (1 - progress);
		rect = new RectF(0, top, right, bottom);
		mainLayer.setRect(rect);
		
		layerSizes = backLayer.getSize();
		layerSizes[0] = layerSizes[0] * 2;
		layerSizes[1] = layerSizes[1] * 2;
		top = getHeight() - layerSizes[1] * (1 - progress);
		right = layerSizes[0];
		bottom = layerSizes[1] * progress + getHeight();
		rect = new RectF(0, top, right, bottom);
		backLayer.setRect(rect);
	}

	private void applyState(float animationProgress, float uiProgress) {
		switch (windowState.getState()) {
		case Init:
			switch (windowState.getSubState()) {
			case Exiting:
			case Entering:
					layoutSlides(uiProgress);
				break;
			default:
				break;
			}
			break;
		case IncognitoModeSwitch:
			switch (windowState.getSubState()) {
			case SwitchModeIn:
				layoutSlides(uiProgress);
				break;
			case SwitchModeOut:
				layoutSlides(uiProgress);
				break;
			default:
				break;
			}
			break;
		case Createing:
			// Creating runs the slide backwards, so the layers move in from outside the view to
			// their progress-0 places.
			layoutSlides(1 - uiProgress);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimatStart(float fakeProgress) {
		switch (windowState.getState()) {
		case Init:
			switch (windowState.getSubState()) {
			case Exiting:
				setVisible(true);
				setVisible(true);
				applyState(fakeProgress, fakeProgress);
				return;
			default:
				setVisible(true);
				applyState(fakeProgress, fakeProgress);
				return;
			}
		case Createing:
			setVisible(true);
			applyState(fakeProgress, fakeProgress);
			return;
		default:
			break;
		}
		applyState(fakeProgress, fakeProgress);
	}
	
	@Override
	public void onAnimatUpdate(float animationProgress, float uiProgress) {
		applyState(animationProgress, uiProgress);
	}
	
	@Override
	public void onAnimatEnd(float uiProgress) {
		applyState(uiProgress, uiProgress);
		switch (windowState.getState()) {
		case Init:
			switch (windowState.getSubState()) {
			case Entering:
				// After an Init entering run the view hides itself once the final layout has been
				// applied.
				setVisible(false);
			default:
				break;
			}
			return;
		default:
			break;
		}
	}

	public void setBitmaps(Bitmap front, Bitmap back) {
		frontLayer.setTexture(new BitmapTexture(front), false);
		backLayer.setTexture(new BitmapTexture(back), false);
	}

	public void setStateManager(MultiWindowStateManager theWindowState) {
		windowState = theWindowState;
		// Must be called before the manager animates, since every callback reads windowState.
		windowState.setOnAnimatListener(this);
	}
	
	@Override
	public void onChildVisibilityChanged(GLView child, boolean visible) {
		super.onChildVisibilityChanged(child, visible);
		frontLayer.setShown(false);
		// skipAnimation is only ever true, so the main layer is hidden here whatever visible is;
		// the back layer follows visible and the front is always hidden.
		mainLayer.setShown(!skipAnimation && visible);
		backLayer.setShown(visible);
	}

	@Override
	public void onDrawSelf(GL10 gl) {
		lockThread();
		super.onDrawSelf(gl);
		GLMatrixManager gmm = GLMatrixManager.getInstance();
		gmm.pushMatrix(gl);
		// Layer rects are relative to the view, so they are shifted by its left and top; the push
		// and pop keep this offset out of later drawing. Back is drawn last, over the others.
		gmm.translate(gl, getBounds().left , getBounds().top, 0);
		mainLayer.draw(gl);
		frontLayer.draw(gl);
		backLayer.draw(gl);
		gmm.popMatrix(gl);
		unlockThread();
	}

	@Override
	public void recycle() {
		super.recycle();

		if (frontLayer != null) {
			frontLayer.recycle();
			frontLayer = null;
		}

		if (backLayer != null) {
			backLayer.recycle();
			backLayer = null;
		}

		if (mainLayer != null) {
			mainLayer.recycle();
			mainLayer = null;
		}

	}

}
