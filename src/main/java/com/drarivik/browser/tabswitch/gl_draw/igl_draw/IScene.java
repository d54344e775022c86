/*
 * Contract for a drawable scene that receives OpenGL ES surface, frame and touch callbacks, with
 * visibility and release control.
 */
package com.drarivik.browser.tabswitch.gl_draw.igl_draw;

import javax.microedition.khronos.opengles.GL10;

public interface IScene {
	void setVisible(boolean visible);
	
	void onDrawFrame(GL10 gl);
	
	void onSurfaceChanged(GL10 gl, int width, int height);
	
	void release();
	
	void onSurfaceCreated(GL10 gl);
	
	ITouchEvent getTouchEvent();

}
