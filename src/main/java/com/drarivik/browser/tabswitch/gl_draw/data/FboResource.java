/*
 * Renders a pass offscreen into a screen-sized texture, then draws that texture onto the default
 * framebuffer with a chosen alpha. Callers wrap drawing in bind and unbind, which may nest. Only
 * the outermost bind sets up the framebuffer, viewport and projection, and drawFrame pushes the
 * matrix there. Only the matching outermost unbind goes back to framebuffer 0, pops the matrix and
 * draws the captured quad. The framebuffer is rebuilt when the screen size changes or it is no
 * longer valid, and its build time is registered as its cost.
 */
package com.drarivik.browser.tabswitch.gl_draw.data;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLCapabilities;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLDrawState;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRender;
import com.drarivik.browser.tabswitch.gl_draw.glutil.GLTextureUtils;
import com.drarivik.browser.tabswitch.gl_draw.glutil.GLTextureUtilsEs2;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLTexturedQuad;
import com.drarivik.logging.DebugLog;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class FboResource extends GLDataResource {
	private static FboResource instance = null;

	/**
	 * Creates the single instance lazily on first call.
	 */
	public static FboResource getInstance() {
		if (instance == null) {
			instance = new FboResource();
		}
		return instance;
	}

	private FboResource() {
	}

	/**
	 * Only the outermost call does any work, and none when alpha is 0; the stored scale tells
	 * unbind whether there is a frame to restore. Example: bind(0.5) then bind(1) does the setup
	 * once, and the second call only raises nestCount to 2.
	 */
	public void bind(GL10 gl, float alpha) {
		if (++nestCount == 1) {
			this.scale = alpha;
			if (this.scale != 0.0f) {
				lockThread();

				/**
				 * 申请fbo空间
				 */
				allocateFbo(gl);

				// The texture is loaded before drawFrame pushes the matrix and enters offscreen
				// state, and the framebuffer is bound and cleared only after that.
				mFrameCache.getTexture().load(gl);

				drawFrame(gl);

				// 调整alpha
				mFrameCache.setAlpha(alpha);

				// 切换为 fbo
				if (!GLCapabilities.getInstance().isGLES20()) {
					((GL11ExtensionPack) gl).glBindFramebufferOES(
							GLES11Ext.GL_FRAMEBUFFER_OES, mfboIds[0]);
					// 清屏
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				} else {
					GLES20.glBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES,
							mfboIds[0]);
					// 清屏
					GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);
				}

				unlockThread();
			}
		}
	}

	public void unbind(GL10 gl) {
		// After the decrement, work runs only when the count reaches 0 and the matching bind had a
		// non-zero alpha; below 0 means more unbinds than binds and throws. Trace: two binds, then
		// unbinds give counts 1 (nothing) and 0 (restore).
		if (--nestCount - 1 < 1) {
			if (nestCount < 0)
				throw new RuntimeException();

			if (nestCount <= 0 && scale != 0.0f) {

				lockThread();

				// 切回默认帧缓冲区
				if (!GLCapabilities.getInstance().isGLES20()) {
					((GL11ExtensionPack) gl).glBindFramebufferOES(
							GLES11Ext.GL_FRAMEBUFFER_OES, 0);
				} else {
					GLES20.glBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, 0);
				}

				// Runs after framebuffer 0 is bound, so the captured quad is drawn to the screen
				// rather than into its own texture.
				restoreFrame(gl);

				unlockThread();
			}
		}
	}

	@Override
	public void unload() {
		try {
			if (!GLCapabilities.getInstance().isGLES20()) {
				// Evaluated as (GL available and deletion succeeded) or an id still recorded;
				// either case removes the resource from the manager and zeroes both ids.
				// Exceptions are only logged.
				if (GLRender.getGL() != null
						&& GLTextureUtils.deleteFramebuffers(GLRender.getGL(), mfboIds)
						|| mfboIds[0] != 0) {
					release();
					mfboIds[0] = mfboIds[1] = 0;
				}
			} else {
				if (GLTextureUtilsEs2.deleteFramebuffers(mfboIds) || mfboIds[0] != 0) {
					release();
					mfboIds[0] = mfboIds[1] = 0;
				}
			}

		} catch (Exception e) {
			DebugLog.log("unload", e.toString());
		}
	}

	/**
	 * Called by allocateFbo before each rebuild.
	 */
	public void reset() {
		lockThread();
		/**
		 * 先删除fbo
		 */
		unload();
		/**
		 * 释放资源
		 */
		mFrameCache.recycle();
		unlockThread();
	}

	private boolean checkFboReady(GL10 gl) {
		if (!GLCapabilities.getInstance().isGLES20()) {
			return GLTextureUtils.isFramebuffer(gl, mfboIds[0]);
		}
		return GLTextureUtilsEs2.isFramebuffer(mfboIds[0]);
	}

	private void allocateFbo(GL10 gl) {

		// Rebuilds when the screen size differs from the size last built for, no texture exists,
		// or entry 0 no longer names a framebuffer.
		if (mviewportRect.width() != GLView.screenWidth
				|| mviewportRect.height() != GLView.screenHeight
				|| mFrameCache.getTexture() == null || !checkFboReady(gl)) {

			long startTime = System.nanoTime();

			mviewportRect.set(0, 0, GLView.screenWidth, GLView.screenHeight);

			/**
			 * 重置原来的
			 */
			reset();

			/**
			 * 尝试重用texture
			 */
			BitmapTexture bitmap_texture = mFrameCache.getTexture();
			if (bitmap_texture == null) {
				bitmap_texture = new BitmapTexture();
			}

			/**
			 * 申请Bitmap纹理对象
			 */
			if (bitmap_texture.allocate((int) mviewportRect.width(),
					(int) mviewportRect.height())) {

				// The texture is fetched back from the quad after setting it, and the framebuffer
				// is built on that texture's size and id.
				mFrameCache.setTexture(bitmap_texture, true);
				bitmap_texture = mFrameCache.getTexture();
				mFrameCache.setBounds(new RectF(0, 0, GLView.screenWidth, GLView.screenHeight));

				/**
				 * 生成fbo
				 */
				if (!GLCapabilities.getInstance().isGLES20()) {
					mfboIds = GLTextureUtils.createFramebuffer(gl,
							bitmap_texture.getSize(), bitmap_texture.getTextureId(gl));
				} else {
					mfboIds = GLTextureUtilsEs2.createFramebuffer(
							bitmap_texture.getSize(), bitmap_texture.getTextureId(gl));
				}

				// Cost is the nanoseconds spent on this rebuild; if allocate fails, no framebuffer
				// is created or registered.
				register(System.nanoTime() - startTime);
			}
		}
	}

	private void drawFrame(GL10 gl) {
		GLMatrixManager matrix = GLMatrixManager.getInstance();
		matrix.pushMatrix(gl, true);

		int[] arrWidthHeight = mFrameCache.getTexture().getSize();
		float[] frameBounds = new float[4];
		// A texture larger than the screen gets the screen area centred in it: a 1024x2048 texture
		// with a 720x1280 screen gives offsets 152 and 384, and equal sizes give 0.
		frameBounds[0] = ((float) (arrWidthHeight[0] - GLView.screenWidth)) / 2;
		frameBounds[1] = ((float) (arrWidthHeight[1] - GLView.screenHeight)) / 2;
		frameBounds[2] = (float) (arrWidthHeight[0]);
		frameBounds[3] = (float) (arrWidthHeight[1]);

		GLDrawState.getInstance().setOffscreen(gl, true, frameBounds[0],
				frameBounds[1], (int) frameBounds[2],
				(int) frameBounds[3]);

		matrix.setViewport(gl, (int) frameBounds[0],
				(int) frameBounds[1], GLView.screenWidth, GLView.screenHeight);

		matrix.setOffsetMode(gl, false);

		// Identity and ortho are loaded with offset mode off, mapping one unit to one pixel over
		// the screen area.
		matrix.loadIdentity(gl);

		matrix.ortho(gl, 0.0f, GLView.screenWidth, 0.0f,
				GLView.screenHeight, 1.0f, -1.0f);

		matrix.setOffsetMode(gl, true);
	}

	private void restoreFrame(GL10 gl) {
		GLMatrixManager matrix = GLMatrixManager.getInstance();

		matrix.setViewport(gl, 0, 0, GLView.screenWidth, GLView.screenHeight);

		GLDrawState.getInstance().setOffscreen(gl, false, 0, 0,
				GLView.screenWidth, GLView.screenHeight);

		// Pops the matrix pushed in drawFrame; the two must stay paired.
		matrix.popMatrix(gl, true);

		mFrameCache.draw(gl);

	}

	/**
	 * Size the framebuffer was last built for, compared with the screen in allocateFbo.
	 */
	private RectF mviewportRect = new RectF();

	private GLTexturedQuad mFrameCache = new GLTexturedQuad();

	/**
	 * Ids from createFramebuffer; entry 0 is the framebuffer that is bound and checked, and unload
	 * zeroes both.
	 */
	private int[] mfboIds = new int[2];

	/**
	 * Depth of bind calls not yet matched by unbind.
	 */
	private int nestCount = 0;

	private float scale = 0;
}
