/*
 * Draws a ComposedGLView rotated about the Z axis. draw pushes the matrix and an unclipped state.
 * It applies translate-rotate-translate built from offset, rotation and size, and saves the
 * resulting matrix. It draws the background and quad, restores the matrix, and then draws the
 * foreground. Hit tests push the bounds corners through the saved matrix, so they match the most
 * recently drawn frame. Adding or removing children always throws.
 */
package com.drarivik.browser.tabswitch.gl_draw.glview;

import android.graphics.RectF;
import android.opengl.Matrix;

import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLDrawState;

import javax.microedition.khronos.opengles.GL10;

public class TransformGLView extends ComposedGLView {
	private float rotation = 0.f;// 绕Z轴的旋转角度
	private float[] offset = new float[2];// 中心点绕谁做旋转
	private float[] size = new float[2];

	public void setRotation(float rotation) {
		this.rotation = rotation;
		requestRender();
	}

	public void setOffset(float... offset) {
		if (offset.length < 2) {
			return;
		}
		this.offset[0] = offset[0];
		this.offset[1] = offset[1];
		requestRender();
	}

	public float[] getSize() {
		return size;
	}

	public void setSize(float... size) {
		if (size.length < 2) {
			return;
		}
		this.size[0] = size[0];
		this.size[1] = size[1];
	}

	@Override
	public void setBounds(RectF bounds) {
		super.setBounds(bounds);
		getHelper().setBounds(bounds);
		getOverlay().setBounds(bounds);
	}

	@Override
	public void addChild(GLView view) {
		// The view's drawing covers only its own quad, background and foreground, so children are
		// refused.
		throw new RuntimeException();
	}

	@Override
	public void removeChild(GLView view) {
		throw new RuntimeException();
	}

	@Override
	public boolean containsPoint(float x, float y) {
		return hitTestRotated(x, y, getBounds());
	}

	/**
	 * Only ever 0 or 1; it keeps each setRotateEven paired with one restoreRotateEven.
	 */
	private int rotateDepth = 0;// 放置重复设置Rotate
	private float transformMatrix[] = new float[16];

	public void setRotateEven(GL10 gl) {
		lockThread();

		// A set with no matching restore is undone first, so the matrix stack does not grow; any
		// other depth throws.
		if (rotateDepth == 1) {
			restoreRotateEven(gl);
		} else if (rotateDepth != 0) {
			throw new RuntimeException("SetRotateEven and RestoreRotateEven should be used Pairly!");
		}
		
		GLMatrixManager mgr = GLMatrixManager.getInstance();
		mgr.pushMatrix(gl);
		// With size (0,0) and offset (50,50), this is translate(50,50), rotate, then
		// translate(-50,-50): a rotation about (50,50). A non-zero size shifts the result further.
		mgr.translate(gl, offset[0], offset[1], 0);
		mgr.rotate(gl, rotation, 0, 0, 1);
		mgr.translate(gl, size[0] - offset[0], size[1] - offset[1], 0);
		// Saved for hitTestRotated. Until the first draw it holds only zeros, so every corner maps
		// to the origin.
		mgr.getMatrix(gl, transformMatrix);
		rotateDepth++;
		
		unlockThread();
	}

	public void restoreRotateEven(GL10 gl) {
		lockThread();

		if (rotateDepth != 1) {
			throw new RuntimeException("SetRotateEven and RestoreRotateEven should be used Pairly!");
		}
		GLMatrixManager.getInstance().popMatrix(gl);
		rotateDepth--;
		
		unlockThread();
	}

	public void drawTexture(GL10 gl) {
		GLMatrixManager.getInstance().pushMatrix(gl);

		// The rotated content may reach past the bounds, so it is drawn unclipped.
		GLDrawState.getInstance().pushClip(gl, null);
	}

	public void endDrawTexture(GL10 gl) {
		GLDrawState.getInstance().popClip(gl);
		GLMatrixManager.getInstance().popMatrix(gl);
	}

	@Override
	public void draw(GL10 gl) {
		lockThread();

		drawTexture(gl);
		// The background and the quad are drawn under the rotation. The foreground is drawn after
		// the restore, so it is unrotated but still unclipped.
		setRotateEven(gl);

		drawBackground(gl);
		onDrawSelf(gl);
		restoreRotateEven(gl);
		drawForeground(gl);
		endDrawTexture(gl);

		unlockThread();
	}

	public boolean containsPoint(float x, float y, RectF range) {
		return hitTestRotated(x, y, range);
	}

	private boolean hitTestRotated(float x, float y, RectF range) {
		float backup[] = new float[2];

		backup[0] = x;
		backup[1] = y;
		// A copy is adjusted, so the caller's coordinates are never changed by this or by
		// isInsideQuad.
		accumulateOffset(backup);
		
		float[][] points = { { range.left, range.top, 0, 1 },
				{ range.right, range.top, 0, 1 },
				{ range.right, range.bottom, 0, 1 },
				{ range.left, range.bottom, 0, 1 } };

		for (int i = 0; i < points.length; i++) {
			Matrix.multiplyMV(points[i], 0, transformMatrix, 0, points[i], 0);
		}
		return isInsideQuad(backup, points);
	}

	// 将点转换到以四边形左下角为原点、与底边对齐的坐标系中，再与两条边长比较
	private boolean isInsideQuad(float[] pt, float[][] quad) {
		boolean result = false;
		if (pt.length < 2 || quad.length < 4) {
			return false;
		}
		// k is the negated slope of the bottom edge (corner 3 to corner 2); sin and cos give the
		// angle that lines the bottom edge up with the x axis.
		double k = -(quad[2][1] - quad[3][1]) / (quad[2][0] - quad[3][0]);
		double sin = k / Math.sqrt(1 + k * k);
		double cos = 1 / Math.sqrt(1 + k * k);

		// line1 is the top edge length (corner 0 to 1) and line2 the left edge length (corner 0 to
		// 3).
		double line1 = Math.sqrt((quad[1][0] - quad[0][0])
				* (quad[1][0] - quad[0][0]) + (quad[1][1] - quad[0][1])
				* (quad[1][1] - quad[0][1]));
		double line2 = Math.sqrt((quad[3][0] - quad[0][0])
				* (quad[3][0] - quad[0][0]) + (quad[3][1] - quad[0][1])
				* (quad[3][1] - quad[0][1]));

		pt[0] -= quad[3][0];
		pt[1] -= quad[3][1];
		double x = pt[0] * cos - pt[1] * sin;
		double y = pt[0] * sin + pt[1] * cos;

		// Example: an unrotated quad spanning x 0..100 and y 0..50 gives k 0 and cos 1. The point
		// (30,20) becomes (30,-30) relative to corner 3, which falls within 0..100 and -50..0, so
		// the point is inside.
		if (x >= 0 && x <= line1 && y >= -line2 && y <= 0) {
			result = true;
		}
		return result;
	}
}
