/*
 * Connects GL surface callbacks to one root GLView tree. Surface creation sets up GL config and
 * the shared shader program, then hides the root. A size change records the screen size in GLView
 * statics and sets the projection, the clip and the root bounds. Each frame clears the screen and
 * draws the tree. Touch input, release and releaseThread are all passed on to the root view.
 */
package com.drarivik.browser.tabswitch.gl_draw.glview;

import android.graphics.RectF;

import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLBaseNode;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLConfig;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLDrawState;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.igl_draw.IScene;
import com.drarivik.browser.tabswitch.gl_draw.igl_draw.ITouchEvent;

import javax.microedition.khronos.opengles.GL10;

public class GLScene extends GLBaseNode implements IScene {

	private GLView rootView= new GLView();
	
	public GLView getRootView(){
		return rootView;
	}
	
	@Override
	public void release() {
		rootView.recycle();
	}

	@Override
	public void onSurfaceCreated(GL10 gl) {
		GLConfig.getInstance().initialize(gl);
		GLMatrixManager.getInstance().initProgram(gl);
		// The root is hidden here, so nothing is drawn until setVisible(true) is called.
		rootView.setVisible(false);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		lockThread();
		// These statics are shared by every GLView and are written before any layout runs.
		GLView.screenWidth= width;
		GLView.screenHeight= height;
		GLMatrixManager.getInstance().setScreenSize(gl, width, height);
		//将rootView的尺寸设置为屏幕的尺寸。
		GLDrawState.getInstance().setClip(gl, false, 0, 0, width, height);
		// The root's setBounds notifies children, lays out and requests a render only when the
		// size actually changes.
		rootView.setBounds(new RectF(0, 0, width, height));
		unlockThread();
	}

	@Override
	public void setVisible(boolean flag) {
		rootView.setVisible(flag);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		lockThread();
		// clearScreen resets model-view to identity, so every view's translations in this frame
		// start from the origin.
		GLMatrixManager.getInstance().clearScreen(gl);
		rootView.draw(gl);
		unlockThread();
	}

	@Override
	public ITouchEvent getTouchEvent() {
		return rootView;
	}
	
	@Override
	public void releaseThread() {
	   super.releaseThread();
	   rootView.releaseThread();
	}

}
