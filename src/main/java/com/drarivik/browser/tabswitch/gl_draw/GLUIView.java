/*
 * Hosts the OpenGL scene in a translucent surface whose renderer draws only when asked, and passes
 * touch gestures to the scene on the GL thread. A static reference to the most recently
 * constructed view lets runOnGlThread queue work until that view is detached. setupGlScene stores
 * a setup task that onSurfaceReady runs once, and only then is the renderer's touch receiver
 * taken; until that happens onTouch ignores input and isReady is false. Each gesture callback
 * copies coordinates out of the event and queues the receiver call with queueEvent.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drarivik.browser.tabswitch.gl_draw.data.GLResourceManager;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLCapabilities;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLConfigChooser;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLContextWrapper;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRender;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLRootView;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.drarivik.browser.tabswitch.gl_draw.igl_draw.ITouchEvent;

public class GLUIView extends GLSurfaceView implements
		android.view.GestureDetector.OnGestureListener, // 触摸事件用到
		View.OnTouchListener, GLRender.IRenderMsg {

	private GestureDetector gestureDetector; // 手势识别
	private boolean touchEnabled = false;
	private GLRender renderer;
	private GLRootView rootView = new GLRootView();
	private ITouchEvent touchEvent; // 接受事件
	private Runnable pendingTask; // 创建OPENGL ES内容部分

	private static GLUIView instance = null;

	// 在GL线程中执行代码
	public static boolean runOnGlThread(final Runnable runnable) {
		// Returns false without queuing anything when no view is attached, so the caller knows the
		// runnable was not scheduled.
		boolean isOK = true;
		// 首先判断
		if (null == instance) {
			isOK = false;
		} else {
			instance.queueRunnable(runnable);
			isOK = true;
		}
		return isOK;
	}

	// 在xml中加载时用到
	public GLUIView(Context context, AttributeSet set) {
		super(context, set);
		instance = this;
		init(context); // init里的一些事件本线程同步进行，opengl的东西默认放到gl线程。
	}

	public void enableTouch() {
		touchEnabled = true;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public void disableTouch() {
		touchEnabled = false;
	}

	public GLView getGLRootView() {
		return rootView.getView();
	}

	@Override
	public boolean onTouch(View v, final MotionEvent event) {
		if (touchEvent == null) {
			return false;
		}
		// On ACTION_DOWN the detector's result is onDown's true, which keeps this view receiving
		// the rest of the gesture.
		boolean consume = gestureDetector.onTouchEvent(event); // 监听手势
		// Every finger lift is also sent as onSingleTap, in addition to whatever the detector
		// reports for that lift.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final float x = event.getX();
			final float y = event.getY();
			queueEvent(new Runnable() {
				@Override
				public void run() {
					touchEvent.onSingleTap(x, y); // glthread
				}
			});
		}
		return consume;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Coordinates are copied into finals before queuing, because the runnable runs later on
		// the GL thread and keeps no reference to the event.
		final float x = e.getX();
		final float y = e.getY();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				touchEvent.onDown(x, y); // glthread
			}
		});
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		final float x = e.getX();
		final float y = e.getY();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				touchEvent.onShowPress(x, y); // glthread
			}
		});
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		final float x = e.getX();
		final float y = e.getY();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				touchEvent.onSingleTapUp(x, y); // glthread
			}
		});
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		final float x = e1.getX();
		final float y = e1.getY();
		final float x2 = e2.getX();
		final float y2 = e2.getY();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				touchEvent.onScroll(x, y, x2, y2, distanceX, distanceY); // glthread
			}
		});
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		final float x = e.getX();
		final float y = e.getY();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				// A long press reaches the scene as onClick, with this view passed as the source.
				touchEvent.onClick(instance, x, y); // glthread
			}
		});
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		final float x = e1.getX();
		final float y = e1.getY();
		final float x2 = e2.getX();
		final float y2 = e2.getY();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				touchEvent.onFling(x, y, x2, y2, velocityX, velocityY); // glthread
			}
		});
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The static reference is cleared first, so later runOnGlThread calls return false before
		// the renderer and shared GL resources are torn down.
		instance = null;
		renderer.destroy();
		GLResourceManager.getInstance().clear();
		super.onDetachedFromWindow();
	}

	@Override
	public void onRequestRender() {
		GLRender.requestFrame();
	}

	@Override
	public void onSurfaceReady(int width, int height) {
		// Runs the stored setup task once and then takes the renderer's touch receiver, which
		// turns on touch handling and makes isReady true.
		if (pendingTask != null) {
			pendingTask.run();
			touchEvent = renderer.getTouchEvent();
			pendingTask = null;
		}
	}

	// 在gl线程中添加OPENGL ES代码
	public void queueRunnable(Runnable runnable) {
		if (runnable != null) {
			queueEvent(runnable);
		}
	}

	private void init(Context context) {
		GLMatrixManager.getInstance().init(context.getResources());
		gestureDetector = new GestureDetector(context, this); // 创建手势识别
		renderer = new GLRender(this, rootView);
		// GLSurfaceView requires the client version, config chooser and wrapper to be set before
		// setRenderer, and the render mode to be set after it.
		if (GLCapabilities.getInstance().useGles2()) {
			setEGLContextClientVersion(2);
		}

		setEGLConfigChooser(new GLConfigChooser());
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setGLWrapper(new GLContextWrapper(GLCapabilities.getInstance().getWrapperFlags(),
				GLCapabilities.getInstance().getWrapperOptions()));

		setRenderer(renderer); // 自动创建gl线程
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		// Asks GLSurfaceView to keep the EGL context, and the GL resources in it, across pause.
		setPreserveEGLContextOnPause(true);
	}

	@Override
	public void onRenderModeChange(boolean whenDirty) {
		if (whenDirty) {
			setRenderMode(RENDERMODE_WHEN_DIRTY);
		} else {
			setRenderMode(RENDERMODE_CONTINUOUSLY);
		}
		// Requests one frame so that the new mode starts with a draw even when rendering happens
		// only on demand.
		requestRender();
	}

	/**
	 * True once the scene has been set up on a ready surface.
	 */
	public boolean isReady() {
		return pendingTask == null && touchEvent != null;
	}

	/**
	 * Drops the gesture in progress, so none of its remaining events reach the scene.
	 */
	public void cancelPendingTouch() {
		gestureDetector = new GestureDetector(getContext(), this);
	}

	/**
	 * Called on the GL thread before the scene is shown again: the GL thread takes over the
	 * scene objects and the next frame redraws everything.
	 */
	public void resetScene() {
		rootView.getScene().releaseThread();
		GLRender.setDirty(true);
	}

	public GLView getRootGLView() {
		return rootView.getView();
	}

	public void setupGlScene(Runnable runnable) {
		// Ignored while a setup task is still waiting or when given null, so only the first of
		// several calls made before the surface is ready takes effect.
		if (pendingTask != null || runnable == null) {
			return;
		}
		setOnTouchListener(this);
		rootView.getView();
		rootView.reset();
		GLMatrixManager.getInstance().reset();
		// Stored rather than run: onSurfaceReady runs it once the surface reports its size.
		pendingTask = runnable;
	}
}
