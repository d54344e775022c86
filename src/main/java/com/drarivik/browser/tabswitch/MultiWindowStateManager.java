/*
 * Tracks the tab gallery's state and its current animation action, runs one GLTimer animation at a
 * time and forwards the timer's callbacks to registered listeners. Callers must set the action
 * before startAnimation, because the action, and in the default case the state, chooses the
 * interpolator. The timer calls onTimerStart, onTimerUpdate and onTimerEnd, which feed the notify
 * methods. The end step runs the end listeners, then the tasks queued with runAfterAnimation, then
 * clears the animating flag. The listener and task lists are copy-on-write, so callbacks may add
 * or remove entries while a loop is running.
 */
package com.drarivik.browser.tabswitch;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLCapabilities;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRender;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLTimer;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.utils.BrowserLog;

import java.util.concurrent.CopyOnWriteArrayList;

import org.chromium.base.ThreadUtils;

public class MultiWindowStateManager implements GLTimer.OnAnimatListener{
	public enum MultiWindowState{
		Init,
		Normal,
		Folded,
		Sliding,
		Createing,
		IncognitoModeSwitch
	}
	public enum AnimationAction{
		None,
		Entering,
		Exiting,
		Rotating,
		FlingX,
		FlingY,
		ClickDeleting,
		ShiftAfterFlingY,
		ScrollingX,
		ScrollingY,
		ShiftingToCenterY,
		Folding,
		Unfolding,
		SwitchingOut,
		SwitchingIn,
		SwitchModeIn,
		ModeSwitching,
		SwitchModeOut,
	}
	public interface OnStateChangeListener {
		/**
		 * 状态改变的监听事件
		 */
		public void onStateChanged(MultiWindowState oldState, MultiWindowState newState);
		public void onActionChanged(AnimationAction oldState, AnimationAction newState);
	}

	private MultiWindowState state = MultiWindowState.Init;
	private AnimationAction action = AnimationAction.None;
	private GLTimer animator = null;
	private float lastPosition = 0;
	private long startTime = 0;
	private int frameCount = 0;
	private float startValue = 0;
	private float endValue = 0;
	private boolean showDebugToast = true;
	public static interface OnAnimatListener{
		public void onAnimationStart(float position);
		public void onAnimationUpdate(float fromPosition, float toPostion);
		public void onAnimationEnd(float position);
	}
	private CopyOnWriteArrayList<OnStateChangeListener> stateListeners = new CopyOnWriteArrayList<OnStateChangeListener>();
	private CopyOnWriteArrayList<OnAnimatListener> animListeners = new CopyOnWriteArrayList<OnAnimatListener>();
	private CopyOnWriteArrayList<Runnable> pendingTasks = new CopyOnWriteArrayList<Runnable>();
	/**
	 * startAnimation does not set this flag; callers raise it through setAnimating, and onTimerEnd
	 * clears it only after the end listeners and pending tasks have run.
	 */
	private boolean animating = false;

	public MultiWindowState getState() {
		return state;
	}

  public void setAnimating(boolean animating) {
	  this.animating = animating;
  }

  public boolean isAnimating() {
	  return animating;
  }

  public void runAfterAnimation(Runnable r) {
	  if (r != null) {
		  pendingTasks.add(r);
	  }
  }

	/**
	 * Listeners run before the field changes, so getState inside a callback still returns the old
	 * state. Setting the same state again notifies nobody.
	 */
	public void setState(MultiWindowState newstate) {
		if(newstate != state){
			for(OnStateChangeListener listener : stateListeners){
				listener.onStateChanged(state, newstate);
			}
			state = newstate;
		}
	}

	public  AnimationAction getAction() {
		return action;
	}

	/**
	 * Same order as setState: during onActionChanged, listeners still see the old action in the
	 * field.
	 */
	public void setAction(AnimationAction action) {
		if (action != this.action) {
			for (OnStateChangeListener listener : stateListeners) {
				listener.onActionChanged(this.action, action);
			}
			this.action = action;
		}
	}

	/**
	 * Null and duplicate listeners are ignored, so a listener registered twice is called only
	 * once.
	 */
	public void addStateChangeListener(OnStateChangeListener listener){
		if(listener != null && !stateListeners.contains(listener)){
			stateListeners.add(listener);
		}
	}

	public void addAnimatListener(OnAnimatListener listener){
		if(listener != null && !animListeners.contains(listener)){
			animListeners.add(listener);
		}
	}

	public void removeAnimatListener(OnAnimatListener listener) {
		if(listener != null){
			animListeners.remove(listener);
		}
	}

	/**
	 * Cancels any running animation first, so only the newest GLTimer is started. The action must
	 * already be set, because it is read here to choose the interpolator.
	 */
	public void startAnimationTimed(float fromPosition, float toPostion, long duration,long startDelay) {
		GLRender.checkThread();
		stopAnimation();
		startValue = fromPosition;
		endValue = toPostion;
		animator = GLTimer.create(fromPosition, toPostion, duration, this);
		switch (action) {
		case Entering:
		{
			animator.setInterpolator(new DecelerateInterpolator());
		}
			break;
		case Exiting:
		{
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
		}
			break;
		case Folding:
		{
			animator.setInterpolator(new OvershootInterpolator(0.8f));
		}
			break;
		case Unfolding:
		{
			animator.setInterpolator(new OvershootInterpolator(0.8f));
		}
			break;
		// ModeSwitching sets no interpolator and leaves whatever GLTimer uses by default.
		case ModeSwitching:
			break;
		case None:
		default:{
			// all other actions decelerate, except while sliding
			if (state != MultiWindowState.Sliding) {
				animator.setInterpolator(new DecelerateInterpolator());
			}
		}
		}
		// Reset so that the first update reports a step starting at fromPosition rather than at
		// the previous animation's last value.
		lastPosition = fromPosition;
		animator.start();
	}
	public void startAnimation(float fromPosition, float toPostion, long duration) {
		startAnimationTimed(fromPosition, toPostion, duration,0);
	}
	/**
	 * 设置插值器
	 */
	public void setInterpolator(TimeInterpolator interpolator){
		GLRender.checkThread();
		if(animator != null && interpolator != null){
			animator.setInterpolator(interpolator);
		}
	 }
	/**
	 * Both getters return 0 while no animator has been created.
	 */
	public float getCurrentPosition(){
		return animator == null ? 0 : animator.getCurrentValue();
	}

	public float getCurrentVelocity(){
		return animator == null ? 0 : animator.getCurrentVelocity();
	}
	public void stopAnimation() {
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
	}

	/**
	 * Resets the frame count and the start time that the debug FPS line in notifyAnimationEnd
	 * uses.
	 */
	public void notifyAnimationStart(float position) {
		GLRender.checkThread();
		frameCount = 0;
		startTime = System.currentTimeMillis();
		for (OnAnimatListener listener : animListeners) {
			listener.onAnimationStart(position);
		}
	}
	/**
	 * Each update passes the previous and the new position, so listeners can apply the step.
	 * frameCount counts updates for the FPS figure.
	 */
	public void notifyAnimationUpdate(float position) {
		GLRender.checkThread();
		frameCount ++;
		for (OnAnimatListener listener : animListeners) {
			listener.onAnimationUpdate(lastPosition, position);
		}
		lastPosition = position;
	}
	public void notifyAnimationEnd(float position) {
		if (GLCapabilities.getInstance().isDebugEnabled()) {
			// FPS is frames × 1000 / (elapsed ms + 1); the +1 prevents division by zero. For
			// example, 30 frames in 499 ms gives 30000 / 500 = 60.
			final String message = String.format("Animation:[%f, %f]; State = %s; Action = %s; frames = %d; time = %d(ms); FPS = %d"
					, startValue, endValue, state.toString(), action.toString(), frameCount, (System.currentTimeMillis() - startTime),
					(frameCount * 1000 / (System.currentTimeMillis() - startTime + 1)));
			BrowserLog.debug("TabGallery", message);
			if (showDebugToast) {
			  // The toast is posted to the UI thread rather than shown directly from this
			  // callback.
			  ThreadUtils.postOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					  ToastUtils.showLongText(KApplication.getInstance(), message);
				  }
			  });
			}
		}
		for (OnAnimatListener listener : animListeners) {
			listener.onAnimationEnd(position);
		}
		// End listeners run before pending tasks. The loop walks a snapshot and removes each task
		// as it runs, so tasks added during the loop wait for the next animation end.
		for (Runnable r : pendingTasks) {
			pendingTasks.remove(r);
			r.run();
		}
	}

	@Override
	public void onTimerStart(float p) {
		notifyAnimationStart(p);
	}

	@Override
	public void onTimerUpdate(float position, float t) {
		// The timer's position argument is ignored; the value is read back through
		// getCurrentPosition instead.
		notifyAnimationUpdate(getCurrentPosition());
	}

	@Override
	public void onTimerEnd(float p) {
		notifyAnimationEnd(p);
		animating = false;
	}
}
