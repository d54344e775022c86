/*
 * A rating dialog whose five star images loop through an animation while it is open.
 * configureWindow binds the title, close and rate views and builds two AnimatorSets. displayDialog
 * starts the loop 600 ms later through a main-thread Handler. Each set's end listener posts a
 * delayed task that starts the other set, which keeps the cycle going. hideDialog cancels both
 * sets and empties the Handler queue before the base class hides the dialog, and that is what
 * stops the loop.
 */
package com.drarivik.browser.ui.smart.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.browser.env.AppEnv;
import com.drarivik.browser.report.RateGuideReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.DataCleaner;
import com.drarivik.browser.utils.CommonPrefs;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

public class FiveStarDialog extends BaseRateDialog implements View.OnClickListener {

	private TextView titleView;
	private TextView closeView;
	private TextView rateView;

	private ArrayList<ImageView> starViews;

	private AnimatorSet showAnimator;
	private AnimatorSet hideAnimator;
	/**
	 * Created in setupAnimations, so configureWindow must run before displayDialog or any
	 * scheduling call uses it.
	 */
	Handler animationHandler;

	FiveStarDialog(Context context,SmartDialogFactory.Scene scene){
		super(context,scene);
	}

	@Override
	public View createContentView() {
		return LayoutInflater.from(context).inflate(R.layout.b_, null);
	}

	@Override
	public void configureWindow(Window window) {
		titleView = (TextView)window.findViewById(R.id.kr);
		closeView = (TextView)window.findViewById(R.id.fb);
		rateView = (TextView)window.findViewById(R.id.gu);

		closeView.setOnClickListener(this);
		rateView.setOnClickListener(this);

		setupAnimations(window);
	}

	@Override
	public TextView createMessageView() {
		return titleView;
	}

	@Override
	public void onClick(View view) {
		restoreScene();
		int id = view.getId();
		CommonPrefs prefs = CommonPrefs.getInstance(context);
		switch (id){
			// The view with id fb hides the dialog and reports 4.
			case R.id.fb:
				hideDialog();
				RateGuideReport.report(sceneCode,4);
				if (fromUser){
					fromUser = false;
					if (BrowserActivity.getInstance() != null && BrowserActivity.getInstance().getController() != null){
						BrowserActivity.getInstance().getController().onRateDismissed();
					}
				}
				break;
			// Rate: opens the rate page, reports 2, calls skipScene(true) and stores click count
			// 1. Unlike close, this branch does not call hideDialog.
			case R.id.gu:
				DataCleaner.openRatePage(context.getApplicationContext(), AppEnv.CLEAN_FLAG);
				RateGuideReport.report(sceneCode,2);
				skipScene(true);
				prefs.setSceneClickCount(1,scene);
				break;
		}
	}

	@Override
	protected void displayDialog() {
		super.displayDialog();
		// The 600 ms delay gives the dialog time to appear before the first star fades in.
		scheduleShow(600);
	}

	@Override
	protected void hideDialog() {
		cancelAnimations();
		super.hideDialog();
	}

	// The stars fade in one after another, then fade out together, and the cycle repeats.
	private void setupAnimations(Window window){
		animationHandler = new Handler(Looper.getMainLooper());
		if (starViews == null){
			starViews = new ArrayList<ImageView>();
		}
		starViews.add((ImageView)window.findViewById(R.id.n8));
		starViews.add((ImageView)window.findViewById(R.id.n9));
		starViews.add((ImageView)window.findViewById(R.id.n_));
		starViews.add((ImageView)window.findViewById(R.id.na));
		starViews.add((ImageView)window.findViewById(R.id.nb));

		// Every star starts invisible, so the first show pass animates from alpha 0.
		for(View v : starViews){
			v.setAlpha(0);
		}

		showAnimator = new AnimatorSet();
		List<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
		ObjectAnimator show;
		for(View v : starViews){
			show = ObjectAnimator.ofFloat(v,"alpha",0,1);
			// The five 200 ms fades run in sequence, so a full fade-in takes about 1000 ms.
			show.setDuration(200);
			animators.add(show);
		}
		showAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Alpha is forced to 1 on every star so the fade-out starts from fully visible. A
				// cycle is about 1000 ms fade-in, 1000 ms wait, 300 ms fade-out and 10 ms wait,
				// roughly 2310 ms in all.
				for(View v : starViews){
					v.setAlpha(1);
				}
				scheduleHide(1000);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		// The five get calls need exactly five stars in the list, matching the five ids added
		// above.
		showAnimator.playSequentially(animators.get(0),animators.get(1),animators.get(2),animators.get(3),animators.get(4));

		animators.clear();
		hideAnimator = new AnimatorSet();
		ObjectAnimator hide;
		for(View v : starViews){
			hide = ObjectAnimator.ofFloat(v,"alpha",1,0);
			hide.setDuration(300);
			animators.add(hide);
		}
		hideAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Alpha is reset to 0 so that the next show pass again fades in from invisible.
				for(View v : starViews){
					v.setAlpha(0);
				}
				scheduleShow(10);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		hideAnimator.playTogether(animators.get(0),animators.get(1),animators.get(2),animators.get(3),animators.get(4));
	}


	/**
	 * The posted task restarts the show set through startShowAnimation.
	 */
	private void scheduleShow(long delay){
		// Tasks are posted to the main looper, so the animators always start on the UI thread.
		animationHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startShowAnimation();
			}
		},delay);
	}

	/**
	 * The posted task starts the joint fade-out through startHideAnimation.
	 */
	private void scheduleHide(long delay){
		animationHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startHideAnimation();
			}
		}, delay);
	}

	private void startShowAnimation(){
		try {
			if (showAnimator != null){
				// Cancel before start resets a set that may still be running. Any exception is
				// swallowed, and then no further hand-off is scheduled, so the loop stops.
				showAnimator.cancel();
				showAnimator.start();
			}
		}catch (Exception e){

		}
	}

	private void startHideAnimation(){
		try {
			if (hideAnimator != null){
				// The show set is stopped before the joint fade-out starts.
				showAnimator.cancel();
				hideAnimator.start();
			}
		} catch (Exception e){

		}
	}

	private void cancelAnimations(){
		if (showAnimator != null && showAnimator.isRunning()){
			showAnimator.cancel();
		}
		if (hideAnimator != null && hideAnimator.isRunning()){
			hideAnimator.cancel();
		}
		if (animationHandler != null){
			// Passing null removes every pending task, including the initial 600 ms start and any
			// hand-off still waiting.
			animationHandler.removeCallbacksAndMessages(null);
		}
	}
}
