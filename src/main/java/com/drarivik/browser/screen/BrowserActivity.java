package com.drarivik.browser.screen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.drarivik.android.app.CustomActivity;
import com.drarivik.browser.MainController;
import com.drarivik.browser.events.BrowserEvent;
import com.drarivik.browser.events.BrowserEventSubscriber;

/**
 * The browser's main screen. It creates the MainController, which builds the views and opens the
 * launching intent's URL, and hands it every callback of the activity. Each callback goes to the
 * controller method of the same name (onCreateContextMenu to buildContextMenu, and onLowMemory()
 * frees the WebView cache).
 */
public class BrowserActivity extends CustomActivity {
    private static BrowserActivity instance;
    private static boolean foreground;

    private MainController controller;
    private BrowserEventSubscriber eventSubscriber;

    /** The live main screen, or null before the first one is created and after its window is gone. */
    public static BrowserActivity getInstance() {
        return instance;
    }

    /** True between onResume and onPause of the main screen. */
    public static boolean isForeground() {
        return foreground;
    }

    public MainController getController() {
        return controller;
    }

    public MainController getMainController() {
        return controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        controller = new MainController(this, savedInstanceState);
        eventSubscriber = new BrowserEventSubscriber(this);
        controller.getEventBus().register(eventSubscriber);
        controller.onCreate(savedInstanceState);
    }

    /**
     * The controller has finished its deferred start-up: the start-up background behind the
     * views is no longer needed.
     */
    public void onEventMainThread(BrowserEvent event) {
        controller.getEventBus().unregister(eventSubscriber);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        controller.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        controller.onResume();
    }

    @Override
    protected void onPause() {
        foreground = false;
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        controller.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    /** The views, which still reach the instance when they detach after onDestroy, are gone now. */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        controller.onLowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged(newConfig);
    }

    /** Keys are swallowed while the controller is busy; else BACK and MENU are tracked on down and acted on at up. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (controller.onKeyDown(event) || controller.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.onKeyUp(event) || controller.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return controller.onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return controller.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return controller.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return controller.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        controller.buildContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return controller.onContextItemSelected(item) || super.onContextItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        controller.onOptionsMenuClosed(menu);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        controller.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        controller.onActionModeFinished(mode);
    }
}
