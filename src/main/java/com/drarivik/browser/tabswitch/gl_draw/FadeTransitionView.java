/*
 * Shows the icon bitmap as a textured view that, once placed, repeatedly drifts from its saved top
 * toward zero while it fades in, holds and fades out. show must run before positionAt, because
 * positionAt needs the bitmap's size and records the rectangle that the timer callbacks read.
 * startFade then runs a linear 0-to-1 timer whose end starts it again while keepFading holds.
 * stopFade or release clears the flag and cancels the timer.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.data.TabSwitchBitmaps;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLTimer;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;

public class FadeTransitionView extends GLView implements GLTimer.OnAnimatListener {

	private boolean keepFading;
	private GLTimer animator;
	private RectF savedRect;
	private boolean ready;

	public FadeTransitionView() {
		keepFading = true;
	}

	public void show() {
		Bitmap bitmap = TabSwitchBitmaps.getInstance().getIconPl();

		BitmapTexture texture = new BitmapTexture();
		texture.setBitmap(bitmap);
		setBackgroundData(texture, false);
		setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		this.ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	public void positionAt(float x, float y) {
		setBounds(x, y - getHeight(), getWidth(), getHeight());
		savedRect = new RectF(getBounds());
	}

	public void startFade(boolean repeat) {
		enableFade(repeat);
		animator = GLTimer.create(0.0f, 1.0f, 1500, this);
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
	}

	private void enableFade(boolean repeat) {
		if(repeat) {
			keepFading = repeat;
		}
	}

	@Override
	public void onTimerStart(float progress) {
		
	}

	@Override
	public void onTimerUpdate(float progress, float progress2) {
		// Scales the saved top by the remaining fraction: a top of 200 at value 0.25 gives 150,
		// and the top reaches 0 at the end.
		setTopPosition(savedRect.top * (1 - progress2));
		setAlpha(computeAlpha(progress2));
	}

	@Override
	public void onTimerEnd(float progress) {
		if(keepFading) {
			startFade(false);
		}
	}

	// fades in over [0.0 - 0.25], stays opaque inside (0.25 - 0.75), fades out afterwards
	private float computeAlpha(float progress) {
		// Example: 0.1 gives 0.4, 0.5 stays at 1, and 0.9 gives 0.4.
		float alpha = 1.0f;
		if(progress >= 0.0f && progress <= 0.25) {
			alpha = progress * 4;
		} else if(!(progress > 0.25 && progress < 0.75)) {
			alpha = (1.0f - progress) * 4;
		}

		return alpha;
	}

	public void stopFade() {
		keepFading = false;
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	public void release() {
		stopFade();
		super.release();
	}
}
