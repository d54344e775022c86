/*
 * Loops a pulsing overlay of the fade bitmap from TabSwitchBitmaps. prepare loads the texture,
 * updateBounds caches the resting rectangle, and startAnimation runs a 0-to-1 timer whose updates
 * slide the top edge toward 0 and pulse the alpha. Each finished run starts another until
 * stopAnimation or recycle clears the visible flag and cancels the timer.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.data.TabSwitchBitmaps;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLTimer;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;

public class FadeAnimView extends GLView implements GLTimer.OnAnimatListener {
	private RectF bounds2;
	private boolean animating;
	private GLTimer timer;
	private boolean visible2 = true;

	// Ramps up over the first quarter, holds at 1, then ramps down over the last quarter.
	private float pulseAlpha(float x) {
		if (x >= 0 && x <= 0.25) {
			// x = 0.1 gives 0.4; x = 0.9 falls to the else branch and also gives 0.4.
			return 4 * x;
		} else if (x > 0.25 && x < 0.75) {
			return 1;
		} else {
			return 4 * (1 - x);
		}
	}

	/**
	 * Only ever switches looping on, so the startAnimation(false) restarts from onTimerEnd keep
	 * the loop going.
	 */
	private void markVisible(boolean visible) {
		if (visible) {
			visible2 = visible;
		}
	}

	public void prepare() {
		Bitmap bitmap = TabSwitchBitmaps.getInstance().getFadeBitmap();
		BitmapTexture texture = new BitmapTexture();
		texture.setBitmap(bitmap);
		setBackgroundData(texture, false);
		setBoundsRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		animating = true;
	}

	@Override
	public void onTimerUpdate(float animationProgress, float uiProgress) {
		// Needs bounds2 from updateBounds; a cached top of 300 becomes 150 at progress 0.5.
		setTopPosition(bounds2.top * (1 - uiProgress));
		setAlpha(pulseAlpha(uiProgress));
	}

	public void startAnimation(final boolean visible) {
		markVisible(visible);
		timer = GLTimer.create(0, 1, 1500, this);
		timer.setInterpolator(new LinearInterpolator());
		timer.start();
	}

	public void updateBounds(float screenLeft, float screenTop) {
		setBoundsRect(screenLeft, screenTop - getHeight(), getWidth(), getHeight());
		bounds2 = new RectF(getBounds());
	}

	public boolean isAnimating() {
		return animating;
	}

	@Override
	public void recycle() {
		stopAnimation();
		super.recycle();
	}

	@Override
	public void onTimerStart(float progress) {
	}

	public void stopAnimation() {
		visible2 = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// Restarts the animation while it is still wanted, so it loops.
	@Override
	public void onTimerEnd(float progress) {
		if (visible2) {
			startAnimation(false);
		}
	}

}
