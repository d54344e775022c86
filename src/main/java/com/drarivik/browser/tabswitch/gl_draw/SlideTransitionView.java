/*
 * Shows the title bitmap as a view that bobs down and back up from its saved position. show sets
 * the size, and positionAt records the rectangle that the timer updates read. toggleSlide starts
 * an eased timer between 0 and slideDistance, changing direction on each run. onTimerEnd starts
 * the next run while enabled holds, until stopSlide or release cancels it.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.data.TabSwitchBitmaps;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLTimer;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;

public class SlideTransitionView extends GLView implements
		GLTimer.OnAnimatListener {
	private boolean enabled;
	private GLTimer animator;
	private float slideDistance;
	private boolean isExpanded;
	private RectF savedRect;

	public SlideTransitionView() {
		slideDistance = 40;
		isExpanded = false;
		enabled = true;
	}

	public void show() {
		Bitmap bitmap = TabSwitchBitmaps.getInstance().getTitleBitmap();
		BitmapTexture texture = new BitmapTexture();
		texture.setBitmap(bitmap);
		setBackgroundData(texture, false);
		setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public void positionAt(float x, float y) {
		setBounds(x, y - getHeight(), getWidth(), getHeight());
		savedRect = new RectF(getBounds());
	}

	public void toggleSlide(boolean repeat) {

		enableSlide(repeat);
		animator = GLTimer.create(isExpanded ? slideDistance : 0.0f,
				isExpanded ? 0.0f : slideDistance, 1000, this);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
		// Flipped after the timer is created, so the next call runs the other way: 0 to 40, then
		// 40 to 0.
		isExpanded = !isExpanded;
	}

	@Override
	public void onTimerStart(float progress) {
	}

	@Override
	public void onTimerUpdate(float progress, float progress2) {
		// Moves the view down from the saved top by the animated value, which runs between 0 and
		// 40.
		setTopPosition(savedRect.top + progress2);
	}

	@Override
	public void onTimerEnd(float progress) {
		if (enabled) {
			toggleSlide(false);
		}
	}

	public void stopSlide() {
		enabled = false;
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	public void release() {
		stopSlide();
		super.release();
	}

	private void enableSlide(boolean repeat) {
		if (repeat) {
			enabled = repeat;
		}
	}
}
