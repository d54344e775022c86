/*
 * A RelativeLayout holding one root-menu button whose text colour and left icon follow its enabled
 * state, and which can slide out of view and back. onFinishInflate binds the button (w2) and its
 * text (w1) from the inflated children, so the layout must contain both ids. The button starts
 * disabled. A click on it calls KRootMenuListener with item 0.
 */
package com.drarivik.browser.ui.smart.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbenex.cc.R;

public class SmartPopRootMenu extends RelativeLayout implements View.OnClickListener{
	
	private RelativeLayout menuButton;
	private TextView menuText;
	private boolean shown = true;
	
	/**
	 * Interface definition for a callback to be invoked when a new root menu is
	 * selected.
	 */
	public interface KRootMenuListener {
		/**
		 *  Called when a root menu has been selected.
		 */
		void onRootMenuClick(int item);
	}

	public SmartPopRootMenu(Context context) {
		super(context);
	}

	public SmartPopRootMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		bindViews();
	}
	
	private void bindViews(){
		menuButton = (RelativeLayout) findViewById(R.id.w2);
		menuText = (TextView)findViewById(R.id.w1);
		menuText.setTextColor(getResources().getColor(R.color.b6));
		// The button starts disabled with the disabled text colour. No icon is set until
		// setRootMenuButtonEnable or setRootMenuButtonImg is called.
		menuButton.setEnabled(false);
		menuButton.setOnClickListener(this);
	}
	
	public void setRootMenuButtonText(int resId){
		// Calls made before inflation finishes are ignored, because the views are still null.
		if(menuText != null){
			menuText.setText(resId);
		}
	}
	
	public void setRootMenuButtonEnable(boolean enable){
		if(menuButton != null){
			menuButton.setEnabled(enable);
			// Enabling or disabling also swaps the text colour and icon to match.
			setRootMenuButtonImg(enable);
		}
	}
	
	public void setRootMenuButtonImg(boolean enable){
		if(menuText != null){
			Drawable img;
			if(enable){
				menuText.setTextColor(getResources().getColor(R.color.b5));
				img = getResources().getDrawable(R.drawable.ky);
			}else{
				menuText.setTextColor(getResources().getColor(R.color.b6));
				img = getResources().getDrawable(R.drawable.kz);
			}
			// setCompoundDrawables draws nothing without bounds, so the icon is sized to its
			// minimum width and height. The padding of 6 is in pixels.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			menuText.setCompoundDrawables(img, null, null, null);
			menuText.setCompoundDrawablePadding(6);
		}
	}

	public void show() {
		// Runs only when isShown() is true, meaning this view and all its ancestors are visible.
		// The pending animation is cancelled first, so a reversal mid-slide starts from the
		// current position and slides back to translationY 0 over 200 ms.
		if(isShown()){
			ViewPropertyAnimator animator = animate();
			animator.cancel();
			animator.translationY(0);
			animator.setDuration(200);
			animator.start();
			shown = false;
		}
	}

	public void hide() {
		shown = true;
		if(isShown()){
			ViewPropertyAnimator animator = animate();
			animator.cancel();
			// Sliding down by its own height moves the menu just below where it was laid out.
			animator.translationY(getHeight());
			animator.setDuration(200);
			animator.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.w2:
			// A click with no listener registered does nothing.
			if (rootMenuListener != null) {
				rootMenuListener.onRootMenuClick(0);
			}
			break;
		default:
			break;
		}
	}
	
	private KRootMenuListener rootMenuListener = null;
	 /**
	  * Register a callback to be invoked when the root menu button is clicked.
	  * @param l The callback that will run
	  */
	public void setKRootMenuListener (KRootMenuListener l) {
		rootMenuListener = l;
	 }

}
