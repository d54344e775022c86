/*
 * Bobs the flip bitmap up and down below its cached position in a loop. Each run moves the top
 * edge by up to 40 over a timer of duration 1000 with ease-in-out, alternating direction, and the
 * end callback starts the next run until stopAnimation clears the visible flag.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.data.TabSwitchBitmaps;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLTimer;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;

public class FlipAnimView extends GLView implements GLTimer.OnAnimatListener {
	private float distance = 40;
	private RectF bounds3;
	private boolean reversed = false;
	private GLTimer timer;
	private boolean visible3 = true;

	private void markVisible(boolean visible) {
		if (visible) {
			visible3 = visible;
		}
	}

	public void prepare() {
		Bitmap bitmap = TabSwitchBitmaps.getInstance().getFlipBitmap();
		BitmapTexture texture = new BitmapTexture();
		texture.setBitmap(bitmap);
		setBackgroundData(texture, false);
		setBoundsRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public void onTimerUpdate(float aniamtionProgress, float uiProgress) {
		// uiProgress is the timer's current value between its start and end, for example 20 at the
		// midpoint, so the view sits 20 below the top cached by updateBounds.
		setTopPosition(bounds3.top + uiProgress);
	}

	// Alternates the direction of the movement on every run.
	public void startAnimation(final boolean visible) {
		markVisible(visible);
		timer = GLTimer.create(reversed ? distance: 0, reversed ? 0 : distance,
				1000, this);
		timer.setInterpolator(new AccelerateDecelerateInterpolator());
		timer.start();

		// Flipped after the timer is built, so the first run goes from 0 to 40 and the next from
		// 40 back to 0.
		reversed = !reversed;
	}

	public void updateBounds(float screenLeft, float screenTop) {
		setBoundsRect(screenLeft, screenTop - getHeight(), getWidth(), getHeight());
		bounds3 = new RectF(getBounds());
	}

	@Override
	public void recycle() {
		stopAnimation();
		super.recycle();
	}

	@Override
	public void onTimerStart(float progress) {
	}

	@Override
	public void onTimerEnd(float progress) {
		if (visible3) {
			startAnimation(false);
		}
	}

	public void stopAnimation() {
		visible3 = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
