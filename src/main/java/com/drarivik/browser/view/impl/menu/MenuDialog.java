/*
 * Shows the browser menu as a bottom dialog: the constructor inflates a KMenuPopWindow, hands it
 * to the MainController, makes it the content and sizes the window to the display width. show()
 * and dismiss() keep the dialog and the menu window in step, each closing the other. show() may
 * also schedule a one-time scroll hint a second later on a main-thread Handler, which dismiss()
 * clears.
 */
package com.drarivik.browser.view.impl.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.MainController;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.CommonUtils;
import com.telbenex.cc.R;

public class MenuDialog extends Dialog {

	private MainController controller;
	private Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * 菜单窗口
	 */
	KMenuPopWindow menuWindow;

	public MenuDialog(MainController controller) {
		// The theme and the FLAG_FULLSCREEN bit follow the full-screen setting as read here; a
		// later change to the setting does not reach this dialog.
		super(controller.getActivity(), SettingsModel.getInstance().isFullScreen() ? R.style.b7 : R.style.b6);
		this.controller = controller;
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if(SettingsModel.getInstance().isFullScreen()){
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}else{
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		window.setAttributes(params);
		
		initContent();
	}
	
	private Activity getActivity(){
		return controller.getActivity();
	}
	
	/**
	 * Dialog has no such callback of its own, so the width is refreshed only when a caller
	 * forwards the change here.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		updateLayout();
	}
	
	@Override
	public void show() {
		// If the base show() throws, the method returns without showing the menu window or
		// scheduling the hint.
		try{
			super.show();
		}catch(Exception e){
			return;
		}
		
		if( menuWindow != null ){
			menuWindow.show(false);
			// Closes the dialog when the menu window is hidden by some other route; the
			// isShowing() check avoids dismissing a dialog that is already closed, such as when
			// dismiss() hides the menu.
			menuWindow.setOnDismissListener(new KMenuPopWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					//如果菜单被其他的方式隐藏，确保菜单dialog也会关闭
					if( MenuDialog.this.isShowing() ){
						MenuDialog.this.dismiss();
					}
				}
			});
		}
		//showing menu, show scrolling tip if prompt is set to be shown
		showDelayedPrompt();
	}
	
	private void showDelayedPrompt() {
		//跟随menu打开时，判断是否需要展示手势上滚的动态和文本提示
		CommonPrefs sp = CommonPrefs.getInstance(getContext());
		if( !sp.isMenuGuideShown() && !sp.isScrollHintShown() && CommonUtils.checkPackageName(KApplication.getInstance().getPackageName())){
			// 延时1s后展示提示
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The flag is stored before the animation starts, so the hint is shown at most
					// once.
					CommonPrefs.getInstance(MenuDialog.this.getContext()).setScrollHintShown(true);
					menuWindow.autoScrollHint();
				}
			}, 1000l);
		}
	}

	@Override
	public void dismiss() {
		// Pending hint callbacks are dropped first so none runs after the dialog closes.
		handler.removeCallbacksAndMessages(null);
		super.dismiss();
		if( menuWindow != null ){
			menuWindow.hideMenu(false);
		}
	}

	private void initContent(){
		menuWindow = (KMenuPopWindow)LayoutInflater.from(controller.getActivity()).inflate(R.layout.cz, null);
		menuWindow.setController(controller);
		controller.setMenuView(menuWindow);
		setContentView(menuWindow);
		updateLayout();
	}
	

	
	/**
	 * 菜单宽度铺满屏幕，并显示在底部
	 */
	private void updateLayout(){
		try{
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = display.getWidth();
			params.windowAnimations = R.style.b1;
			params.gravity = Gravity.BOTTOM;
			getWindow().setAttributes(params);
		}catch(Exception e){}
	}

	/**
	 * 设置底部按钮的点击接口
	 */
	public void setBottomClickListener(KMenuPopWindow.IMenuBottomClickListener listener){
		if( menuWindow != null ){
			menuWindow.setMenuBottomItemClickListener(listener);
		}
	}
	
	public void setMenuDialogListener(KMenuPopWindow.KMenuDialogListener listener){
		if( menuWindow != null ){
			menuWindow.setKMenuDialogListener(listener);
		}
	}

	public void dismissMenu() {
		if( menuWindow != null ){
			menuWindow.refresh();
		}
	}
	
}
