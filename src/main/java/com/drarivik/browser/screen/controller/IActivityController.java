/*
 * Declares the lifecycle, key, touch, menu, action-mode and saved-state callbacks of an Activity
 * under the same names and parameters, so an activity can forward each one to a controller that
 * implements this.
 */
package com.drarivik.browser.screen.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

public interface IActivityController {

	abstract void onStart();

	void onDestroy();

	void onPause();

	void onResume();

	void onLowMemory();

	void onStop();

	void onActivityResult(int requestCode , int resultCode, Intent data);

	void onNewIntent(Intent intent);

	void onConfigurationChanged(Configuration newConfig);

	void onActionModeStarted(ActionMode mode);

	boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * This overload and onKeyUp(KeyEvent) take only the event; the key code is available from
	 * event.getKeyCode().
	 */
	boolean onKeyDown(KeyEvent event) ;

	boolean onCreateOptionsMenu(Menu menu) ;
	
	boolean onOptionsItemSelected(MenuItem item);
	
	boolean dispatchTouchEvent(MotionEvent ev) ;

	public boolean onTouchEvent(MotionEvent event);

	void onCreate(Bundle savedInstanceState);

	void onActionModeFinished(ActionMode mode);

	boolean onKeyUp(int keyCode, KeyEvent event);

	boolean onKeyUp(KeyEvent event);

	boolean onPrepareOptionsMenu(Menu menu);

	boolean onContextItemSelected(MenuItem item);

	boolean onGenericMotionEvent(MotionEvent event);

	void onSaveInstanceState(Bundle outState);

	void onOptionsMenuClosed(Menu menu);

	
}
