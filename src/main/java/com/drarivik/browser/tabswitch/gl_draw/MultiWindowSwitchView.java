/*
 * Draws three textured quads inside this view's bounds and moves them as a state manager's
 * animation runs. setStateManager registers the view, and from then on each animation callback
 * reads the manager's state and action. applyProgress maps the progress to layoutQuads, which
 * slides the first two quads up and the third quad down as progress grows. Visibility changes pass
 * through onChildVisibilityChanged, which keeps the second quad hidden.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.drarivik.browser.tabswitch.MultiWindowStateManager;
import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLTexturedQuad;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;

import javax.microedition.khronos.opengles.GL10;

public class MultiWindowSwitchView extends GLView implements
		MultiWindowStateManager.OnAnimatListener {
	private GLTexturedQuad firstQuad;
	private GLTexturedQuad secondQuad;
	private GLTexturedQuad thirdQuad;

	private MultiWindowStateManager stateManager;

	public MultiWindowSwitchView() {
		firstQuad = new GLTexturedQuad();
		secondQuad = new GLTexturedQuad();
		thirdQuad = new GLTexturedQuad();
	}

	/**
	 * While true, onShow keeps firstQuad hidden whatever visible is.
	 */
	private boolean hideFirstQuad = true;

	public void setBitmaps(Bitmap primary, Bitmap secondary) {
		secondQuad.setTexture(new BitmapTexture(primary), false);
		thirdQuad.setTexture(new BitmapTexture(secondary), false);
	}

	public void setStateManager(MultiWindowStateManager manager) {
		stateManager = manager;
		stateManager.addAnimatListener(this);
	}

	@Override
	public void draw(GL10 gl) {
		// The quads are drawn under the view's thread lock and inside a pushed matrix translated
		// to the view's top-left corner, so their bounds are relative to the view.
		lockThread();
		super.draw(gl);
		GLMatrixManager.getInstance().pushMatrix(gl);
		GLMatrixManager.getInstance().translate(gl, getBounds().left, getBounds().top, 0);

		firstQuad.draw(gl);
		secondQuad.draw(gl);
		thirdQuad.draw(gl);

		GLMatrixManager.getInstance().popMatrix(gl);
		unlockThread();
	}

	@Override
	public void release() {
		super.release();
		if (secondQuad != null) {
			secondQuad.recycle();
			secondQuad = null;
		}
		if (thirdQuad != null) {
			thirdQuad.recycle();
			thirdQuad = null;
		}
		if (firstQuad != null) {
			firstQuad.recycle();
			firstQuad = null;
		}
	}

	@Override
	public void onChildVisibilityChanged(GLView view, boolean visible) {
		super.onChildVisibilityChanged(view, visible);
		// The second quad is hidden on every change; the third follows visible, and the first
		// follows it only when hideFirstQuad is false.
		secondQuad.setVisible(false);
		firstQuad.setVisible(!hideFirstQuad && visible);
		thirdQuad.setVisible(visible);
	}

	@Override
	public void onAnimationStart(float progress) {
		// In the Init and Createing states the view is made visible before the first layout; other
		// states only lay out.
		switch (stateManager.getState()) {
		case Init:
			switch (stateManager.getAction()) {
			case Exiting:
				setVisible(true);
				setVisible(true);
				applyProgress(progress, progress);
				break;
			default:
				setVisible(true);
				applyProgress(progress, progress);
				break;
			}
			break;
		case Createing:
			setVisible(true);
			applyProgress(progress, progress);
			break;
		default:
			applyProgress(progress, progress);
			break;
		}
	}

	@Override
	public void onAnimationUpdate(float start, float progress) {
		applyProgress(start, progress);
	}

	@Override
	public void onAnimationEnd(float progress) {
		// After the final layout, an Entering action in the Init state hides the view; other cases
		// leave visibility as it is.
		applyProgress(progress, progress);
		switch (stateManager.getState()) {
		case Init:
			switch (stateManager.getAction()) {
			case Entering:
				setVisible(false);
				return;
			default:
				return;
			}
		case IncognitoModeSwitch:
			break;
		default:
			break;
		}
	}

	private void applyProgress(float start, float progress) {
		switch (stateManager.getState()) {
		case Init:
			switch (stateManager.getAction()) {
			case Exiting:
				layoutQuads(progress);
				break;
			case Entering:
				layoutQuads(progress);
				break;
			}
			break;
		case IncognitoModeSwitch:
			switch (stateManager.getAction()) {
			case SwitchModeIn:
				layoutQuads(progress);
				break;
			case SwitchModeOut:
				layoutQuads(progress);
				break;
			}
			break;
		case Createing:
			// Createing runs the layout backwards, so the quads move from off-screen toward their
			// resting places.
			layoutQuads(1.0f - progress);
			break;
		default:
			break;
		}
	}

	private void layoutQuads(float progress) {
		float top, left, right, bottom;

		// Each quad is sized at twice its texture size. Example: a 100x50 texture gives 200x100,
		// and at progress 0.25 the second quad spans top -25 to bottom 75, ending fully above the
		// view at 1.
		int[] size = secondQuad.getTextureSize();
		size[0] = size[0] * 2;
		size[1] = size[1] * 2;
		top = 0 - size[1] * progress;
		left = 0;
		right = size[0];
		bottom = size[1] * (1 - progress);
		RectF rect = new RectF(left, top, right, bottom);
		secondQuad.setBounds(rect);

		size = firstQuad.getTextureSize();
		size[0] = size[0] * 2;
		size[1] = size[1] * 2;
		top = 0 - size[1] * progress;
		left = 0;
		right = size[0];
		bottom = size[1] * (1 - progress);
		rect = new RectF(left, top, right, bottom);
		firstQuad.setBounds(rect);

		size = thirdQuad.getTextureSize();
		size[0] = size[0] * 2;
		size[1] = size[1] * 2;
		// The third quad rests against the bottom edge at progress 0 and ends fully below it at 1.
		// With a height of 800 and a quad height of 100, progress 0.25 gives top 725 and bottom
		// 825.
		top = getHeight() - size[1] * (1 - progress);
		left = 0;
		right = size[0];
		bottom = getHeight() + size[1] * progress;
		rect = new RectF(left, top, right, bottom);
		thirdQuad.setBounds(rect);
	}
}
