/*
 * Draws a stretchable shadow from a source texture, laid out as a three-by-three grid of cells.
 * setSource splits the texture at its padding into 16 texture-coordinate points (innerVertices).
 * setBounds and setScale place 16 matching screen points (outerVertices) around the bounds, pushed
 * out by the margin, with corner cells sized by padding times scale. A fixed set of 18 triangles
 * joins the two vertex sets, and colorBuffer tints every vertex white at the current alpha. draw
 * does nothing until a source, padding and non-empty bounds are all present.
 */
package com.drarivik.browser.tabswitch.gl_draw.glview;

import android.graphics.RectF;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRender;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRenderable;
import com.drarivik.browser.tabswitch.gl_draw.util.GLBufferAllocator;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGLView阴影
 * 
 * 
 */
public class ShadowGLView extends GLRenderable {
	/**
	 * Released with true when replaced, with false when disabled or unlocked, and with
	 * recycleSource in release.
	 */
	private BitmapTexture source;
	private ByteBuffer indexBuffer;
	private FloatBuffer innerVertices;
	private FloatBuffer outerVertices;
	private FloatBuffer colorBuffer;
	/**
	 * Pixel sizes ordered left, right, top, bottom. The margin array is ordered differently: left,
	 * top, right, bottom.
	 */
	private float[] padding;
	private float[] margin;
	private boolean ignoreMargin = false;

	private RectF bounds;
	private float scale = 1.f;
	/**
	 * The starting value lies outside the clamped range, so the first setAlpha always builds the
	 * colour buffer.
	 */
	private float alpha = -1;
	private boolean enabled = true;
	private boolean recycleSource = true;

	public ShadowGLView() {
		bounds = new RectF();
		
		setAlpha(1);

		// There are two triangles per grid cell, nine cells in all. Each index names one of the 16
		// points shared by the inner and outer vertex layouts.
		int[][] tempIndices = new int[][] {
				// top left
				{ 0, 1, 2 }, { 0, 2, 3 },
				// top
				{ 1, 4, 7 }, { 1, 7, 2 },
				// top right
				{ 4, 5, 6 }, { 4, 6, 7 },
				// left
				{ 3, 2, 15 }, { 3, 15, 14 },
				// center
				{ 2, 7, 11 }, { 2, 11, 15 },
				// right
				{ 7, 6, 8 }, { 7, 8, 11 },
				// bottom left
				{ 14, 15, 12 }, { 14, 12, 13 },
				// bottom
				{ 15, 11, 10 }, { 15, 10, 12 },
				// bottom right
				{ 11, 8, 9 }, { 11, 9, 10 } };
				
		// 54 indices, each at most 15, so every one fits in a byte. Absolute puts leave the buffer
		// position at 0, ready for drawing.
		indexBuffer = GLBufferAllocator.allocateByteBuffer(tempIndices.length * tempIndices[0].length);
		for (int i = 0; i < tempIndices.length; i++) {
			for (int j = 0; j < tempIndices[i].length; j++) {
				indexBuffer.put(tempIndices[i].length * i + j, (byte)tempIndices[i][j]);
			}
		}
	}

	public void setAlpha(float aAlpha) {
		// The value is clamped into 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
		float actualAlpha = Math.max(0, Math.min(1, aAlpha));
		// The buffer is rebuilt only when the clamped alpha changes or no buffer exists, for
		// example after release.
		if (alpha != actualAlpha || colorBuffer == null) {
			alpha = actualAlpha;
			
			// One RGBA entry per vertex: white, with only the alpha channel varying.
			float[][] tempColors = {
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha},
					{1, 1, 1, alpha}
			};
			
			colorBuffer = GLBufferAllocator.allocateFloatBuffer(tempColors.length * tempColors[0].length);
			for (int i = 0; i < tempColors.length; i++) {
				for (int j = 0; j < tempColors[i].length; j++) {
					colorBuffer.put(tempColors[i].length * i + j, tempColors[i][j]);
				}
			}
		}
	}

	public void setSource(BitmapTexture aSource, float[] aPadding,
			float[] aMargin, boolean recycle) {
		// A null source, or padding with fewer than four entries, leaves the current state
		// unchanged; padding itself must not be null.
		if (aSource == null || aPadding.length < 4)
			return;

		recycleSource = recycle;

		// A missing or short margin becomes all zeros, so the shadow then ends exactly at the
		// bounds.
		if (aMargin == null || aMargin.length < 4)
			aMargin = new float[4];

		// Copies keep later changes to the caller's arrays from moving the vertices.
		padding = aPadding.clone();
		margin = aMargin.clone();

		if (source != null)
			source.release(true);

		source = aSource;
		// Texture-side and outer vertices are rebuilt here. Outer vertices are also rebuilt by
		// setBounds or setScale.
		buildInnerVertices();
		// This does nothing until setBounds has given non-empty bounds; the outer points are built
		// there instead.
		buildOuterVertices();
		// Passing the current alpha only rebuilds colorBuffer if it was cleared, for example by a
		// previous release.
		setAlpha(alpha);
	}

	public void setBounds(RectF aRect) {
		// Null or empty rectangles are ignored, so the last valid bounds are kept.
		if (aRect == null || aRect.isEmpty())
			return;

		bounds.set(aRect);
		buildOuterVertices();
	}

	/**
	 * Disabling releases the texture with false. Enabling loads it again on the renderer's current
	 * GL.
	 */
	public void setEnabled(boolean aValue) {
		if (enabled != aValue) {
			enabled = aValue;

			if (source != null) {
				if (!enabled)
					source.release(false);
				else
					source.load(GLRender.getGL());
			}
		}
	}

	public void draw(GL10 gl) {
		// Any missing buffer, a zero alpha, a disabled state or empty bounds skips the frame.
		if (innerVertices == null || outerVertices == null
				|| indexBuffer == null || source == null || alpha == 0
				|| !enabled || bounds.isEmpty())
			return;

		// load is called on every draw, so a texture released by unlock or setEnabled is brought
		// back here.
		if (source == null || !source.load(gl))
			return;

		// Binding and drawing run under the thread lock, so buffers are not swapped partway
		// through a draw.
		lockThread();
		GLMatrixManager mgr = GLMatrixManager.getInstance();
		source.bind(gl);

		mgr.drawBuffers(gl, innerVertices, colorBuffer, outerVertices, indexBuffer);

		unlockThread();
	}

	/**
	 * Scale multiplies padding only, not margin. For example, a left padding of 20 at scale 0.5
	 * gives a corner cell 10 wide on screen.
	 */
	public void setScale(float aScale) {
		if (scale != aScale) {
			scale = aScale;
			buildOuterVertices();
		}
	}

	/**
	 * The source reference is kept, so the next draw can load the texture again.
	 */
	public void unlock() {
		if (source != null)
			source.release(false);
	}

	/**
	 * Everything except the index buffer is dropped. A later setSource rebuilds the vertices, and
	 * its setAlpha call recreates the colour buffer.
	 */
	public void release() {
		if (source != null) {
			source.release(recycleSource);
			source = null;
		}

		if (outerVertices != null) {
			outerVertices.clear();
			outerVertices = null;
		}

		if (innerVertices != null) {
			innerVertices.clear();
			innerVertices = null;
		}

		if (colorBuffer != null) {
			colorBuffer.clear();
			colorBuffer = null;
		}

		bounds.setEmpty();
	}

	private void buildInnerVertices() {
		if (source == null || padding == null)
			return;

		int[] textureSize = source.getSize();
		RectF rect = source.getTexCoordRect();
		// Padding is turned into texture-coordinate fractions: left and right divide by the
		// texture width, top and bottom by the height. For example, 16 pixels on a 64-wide texture
		// adds 0.25 to rect.left.
		float[] mRatio = padding.clone();
		mRatio[0] /= textureSize[0];
		mRatio[1] /= textureSize[0];
		mRatio[2] /= textureSize[1];
		mRatio[3] /= textureSize[1];
		
		// Points 0-3 form the top-left cell, 4-7 the top-right, 8-11 the bottom-right and 12-15
		// the bottom-left. The inner corners 2, 7, 11 and 15 enclose the centre cell.
		float[][] tempVerts = {
				// 0
				{ rect.left, rect.top },
				// 1
				{ rect.left + mRatio[0], rect.top },
				// 2
				{ rect.left + mRatio[0], rect.top + mRatio[2] },
				// 3
				{ rect.left, rect.top + mRatio[2] },
				// 4
				{ rect.right - mRatio[1], rect.top },
				// 5
				{ rect.right, rect.top },
				// 6
				{ rect.right, rect.top + mRatio[2] },
				// 7
				{ rect.right - mRatio[1], rect.top + mRatio[2] },
				// 8
				{ rect.right, rect.bottom - mRatio[3] },
				// 9
				{ rect.right, rect.bottom },
				// 10
				{ rect.right - mRatio[1], rect.bottom },
				// 11
				{ rect.right - mRatio[1], rect.bottom - mRatio[3] },
				// 12
				{ rect.left + mRatio[0], rect.bottom },
				// 13
				{ rect.left, rect.bottom },
				// 14
				{ rect.left, rect.bottom - mRatio[3] },
				// 15
				{ rect.left + mRatio[0], rect.bottom - mRatio[3] } };
				
		innerVertices = GLBufferAllocator.allocateFloatBuffer(tempVerts.length * tempVerts[0].length);
		for (int i = 0; i < tempVerts.length; i++) {
			for (int j = 0; j < tempVerts[i].length; j++) {
				innerVertices.put(tempVerts[i].length * i + j, tempVerts[i][j]);
			}
		}
	}

	private void buildOuterVertices() {
		// Until setSource supplies padding and margin, nothing is built; bounds set earlier are
		// simply stored.
		if (padding == null || margin == null || bounds == null
			|| bounds.isEmpty())
			return;

		float tempPadding[] = padding.clone();
		for (int i = 0; i < padding.length; i++) {
			tempPadding[i] *= scale;
		}

		// A zeroed margin is used when ignoreMargin is set.
		float tempMargin[] = new float[4];

		if (!ignoreMargin)
			tempMargin = margin.clone();

		// Example: bounds.left 100, left margin 10, left padding 20 at scale 1. Point 0 lands at x
		// 90 and point 1 at x 110, so the corner cell spans 20 pixels beginning 10 pixels outside
		// the bounds.
		float[][] tempVerts = {
				// 0
				{ bounds.left - tempMargin[0], bounds.top - tempMargin[1] },
				// 1
				{ bounds.left + tempPadding[0] - tempMargin[0],
						bounds.top - tempMargin[1] },
				// 2
				{ bounds.left + tempPadding[0] - tempMargin[0],
						bounds.top + tempPadding[2] - tempMargin[1] },
				// 3
				{ bounds.left - tempMargin[0], bounds.top + tempPadding[2] - tempMargin[1] },
				// 4
				{ bounds.right - tempPadding[1] + tempMargin[2],
						bounds.top - tempMargin[1] },
				// 5
				{ bounds.right + tempMargin[2], bounds.top - tempMargin[1] },
				// 6
				{ bounds.right + tempMargin[2],
						bounds.top + tempPadding[2] - tempMargin[1] },
				// 7
				{ bounds.right - tempPadding[1] + tempMargin[2],
						bounds.top + tempPadding[2] - tempMargin[1] },
				// 8
				{ bounds.right + tempMargin[2],
						bounds.bottom - tempPadding[3] + tempMargin[3] },
				// 9
				{ bounds.right + tempMargin[2], bounds.bottom + tempMargin[3] },
				// 10
				{ bounds.right - tempPadding[1] + tempMargin[2],
						bounds.bottom + tempMargin[3] },
				// 11
				{ bounds.right - tempPadding[1] + tempMargin[2],
						bounds.bottom - tempPadding[3] + tempMargin[3] },
				// 12
				{ bounds.left + tempPadding[0] - tempMargin[0],
						bounds.bottom + tempMargin[3] },
				// 13
				{ bounds.left - tempMargin[0], bounds.bottom + tempMargin[3] },
				// 14
				{ bounds.left - tempMargin[0],
						bounds.bottom - tempPadding[3] + tempMargin[3] },
				// 15
				{ bounds.left + tempPadding[0] - tempMargin[0],
						bounds.bottom - tempPadding[3] + tempMargin[3] } };
						
		// A new buffer is allocated on each rebuild, replacing the previous one.
		outerVertices = GLBufferAllocator.allocateFloatBuffer(tempVerts.length * tempVerts[0].length);
		for (int i = 0; i < tempVerts.length; i++) {
			for (int j = 0; j < tempVerts[i].length; j++) {
				outerVertices.put(tempVerts[i].length * i + j, tempVerts[i][j]);
			}
		}
	}
}
