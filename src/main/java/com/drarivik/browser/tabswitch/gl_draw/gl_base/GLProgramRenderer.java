/*
 * Draws 2D geometry through one shader program built from two raw text resources, and keeps its
 * own matrices in a 32-float array: floats 0–15 are model-view and 16–31 are projection. The
 * offset flag decides which half translate, rotate, ortho and loadIdentity edit: false means
 * projection and true means model-view. Calls must come in this order: loadShaderSources, then
 * initProgram on the GL thread, then setScreenSize. setScreenSize builds a top-left-origin
 * projection and leaves the flag on model-view. drawBuffers binds the vertex attributes, uploads
 * the model-view and projection×model-view matrices, and draws; push and pop save and restore both
 * halves together.
 */
package com.drarivik.browser.tabswitch.gl_draw.gl_base;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.drarivik.browser.tabswitch.gl_draw.framebuffer.GLFrameBufferHelperCore;
import com.drarivik.browser.tabswitch.gl_draw.util.GLBufferAllocator;
import com.telbenex.cc.R;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

/**
 * 默认捆绑着着色器的渲染器。
 */
public class GLProgramRenderer extends GLBaseNode implements GLMatrixManager.IGLMatrix{
	private int programId;// 当前渲染器使用的着色程序ID。
	
	/**
	 * Attribute locations looked up by name in initProgram and rebound on every drawBuffers call.
	 */
	private int aPositionLocation;
	private int aColorLocation;
	private int aTexCoordLocation;
	

	/**
	 * Uniform locations; drawBuffers and applyMatrices write to them while this program is
	 * current.
	 */
	private int uMvpLocation;
	private int uMvLocation;
	private int uTextureLocation;
	private int uUseTextureLocation;
	
	private String vertexShaderSource;
	private String fragmentShaderSource;
	
	/**
	 * False sends matrix edits to offset 16 (projection), true to offset 0 (model-view); it starts
	 * false, so edits made before setScreenSize land in the projection half.
	 */
	private boolean useOffsetFlag= false;

	/**
	 * 模型视图矩阵（前16个元素）和投影矩阵（后16个元素）。
	 */
	private float[] modelViewMatrix = new float[32];
	/**
	 * 模型视图投影MVP矩阵（16个元素）。
	 */
	private float[] mvpMatrix= new float[16];
	/**
	 * Holds copies of the whole 32-float array, so a pop restores the projection as well; every
	 * pop needs an earlier push, or java.util.Stack throws EmptyStackException.
	 */
	private Stack<float[]> matrixStack= new Stack<float[]>();

	/**
	 * 默认顶点颜色，各分量均为1.0。
	 */
	private FloatBuffer defaultColorBuffer = GLBufferAllocator.allocateFloatBuffer(36);
	

	@Override
	public void loadShaderSources(Resources res) {
		// Both sources must be read here before initProgram compiles them.
		vertexShaderSource = GLFrameBufferHelperCore.readRawText(res, R.raw.c);
		fragmentShaderSource = GLFrameBufferHelperCore.readRawText(res, R.raw.b);
		// put with an index leaves the position at 0, as glVertexAttribPointer expects; 36 floats
		// hold 9 white RGBA vertices, the most a draw without colours can cover.
		for(int i=0; i< defaultColorBuffer.capacity(); i++){
			defaultColorBuffer.put(i, 1.0f);
		}
	}

	@Override
	public void initProgram(GL10 gl) {
		lockThread();
		final int vertexShaderId = GLFrameBufferHelperCore.compileShader(
				GLES20.GL_VERTEX_SHADER, vertexShaderSource);
		final int fragmentShaderId = GLFrameBufferHelperCore.compileShader(
				GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
		// The attribute names bound at link time are the same ones whose locations are read back
		// below.
		programId = GLFrameBufferHelperCore.linkProgram(vertexShaderId, fragmentShaderId,
				new String[] { "a_Position", "a_Color", "a_TexCoordinate" });
		
		// Nothing else in this class switches programs, so the uniform uploads in drawBuffers go
		// to this one.
		GLES20.glUseProgram(programId);
		
		// 获取统一变量地址。
		uMvpLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
		uMvLocation = GLES20.glGetUniformLocation(programId, "u_MVMatrix");
		uTextureLocation = GLES20.glGetUniformLocation(programId, "u_Texture");
		uUseTextureLocation = GLES20.glGetUniformLocation(programId, "u_use_texture");
		
		// 获取着色程序变量。
		aPositionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
		aColorLocation = GLES20.glGetAttribLocation(programId, "a_Color");
		aTexCoordLocation = GLES20.glGetAttribLocation(programId,
				"a_TexCoordinate");

		GLES20.glEnable(GLES20.GL_BLEND);
		// Premultiplied-alpha blending: the source is added unscaled and what lies beneath is
		// scaled by one minus the source alpha, so a source alpha of 0.25 keeps 75% of the
		// background.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		unlockThread();
	}

	@Override
	public void translate(GL10 gl, float x, float y, float z) {
		// Index into modelViewMatrix: 0 is the model-view half, 16 is the projection half.
		int pos = useOffsetFlag?0:16;
		Matrix.translateM(modelViewMatrix, pos, x, y, z);
	}

	@Override
	public void rotate(GL10 gl, float angle, float x, float y, float z) {
		int pos = useOffsetFlag?0:16;
		Matrix.rotateM(modelViewMatrix, pos, angle, x, y, z);
	}

	@Override
	public void ortho(GL10 gl, float left, float right, float bottom,
			float top, float near, float far) {
		int pos = useOffsetFlag?0:16;
		Matrix.orthoM(modelViewMatrix, pos, left, right, bottom, top, near, far);
	}


	@Override
	public void setScreenSize(GL10 gl, int width, int height) {
		lockThread();
		setViewport(gl, 0, 0, width, height);
		// With the flag false, loadIdentity and ortho write the projection; switching back to true
		// sends later edits to model-view, which this call does not reset.
		setOffsetMode(gl, false);
		loadIdentity(gl);
		// Bottom=height and top=0 flip y so y grows downward. For a 1080×1920 screen, x 0..1080
		// maps to -1..1 and y 0 maps to +1, which puts (0,0) at the top-left like RectF bounds.
		ortho(gl, 0, width, height, 0, -1, 1);
		setOffsetMode(gl, true);
		unlockThread();
	}
	

	@Override
	public void setViewport(GL10 gl, int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
	}

	@Override
	public void drawBuffers(GL10 gl, FloatBuffer uvBuffer, FloatBuffer colorBuffer,
			FloatBuffer vertexBuffer, ByteBuffer indexBuffer) {
		boolean hasUV = uvBuffer != null;
		boolean hasColor = colorBuffer != null;

		// A null vertex buffer draws nothing and takes no lock.
		if (vertexBuffer != null) {
			lockThread();
			// The shader chooses between texture and vertex colour from this 1.0/0.0 flag.
			GLES20.glUniform1f(uUseTextureLocation, hasUV?1.0f:0.0f);
			if (hasUV) {
				// The sampler reads texture unit 0, so the texture must already be bound there.
				GLES20.glUniform1i(uTextureLocation, 0);
				GLES20.glEnableVertexAttribArray(aTexCoordLocation);
				GLES20.glVertexAttribPointer(aTexCoordLocation, 2,
						GLES20.GL_FLOAT, false, 0, uvBuffer);
			} else {
				// Turning the array off keeps a texture-coordinate pointer left by an earlier
				// textured draw from being read.
				GLES20.glDisableVertexAttribArray(aTexCoordLocation);
			}
			
			FloatBuffer data = hasColor?colorBuffer:defaultColorBuffer;
			GLES20.glEnableVertexAttribArray(aColorLocation);
			GLES20.glVertexAttribPointer(aColorLocation, 4, GLES20.GL_FLOAT, false, 0, data);

			GLES20.glEnableVertexAttribArray(aPositionLocation);
			// Positions are two floats (x, y) per vertex.
			GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT,
					false, 0, vertexBuffer);

			// Matrices are uploaded right before each draw so they include any translate made
			// since the last one.
			applyMatrices(gl);

			if(indexBuffer==null){
				// Without indices it draws a fixed 4-vertex strip, i.e. one quad from triangles
				// 0-1-2 and 1-2-3.
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			}else{
				// The index count is the buffer's capacity; unsigned bytes limit indices to
				// 0..255.
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_BYTE, indexBuffer);
			}
			unlockThread();
		}
	}
	
	private void applyMatrices(GL10 gl){
		GLES20.glUniformMatrix4fv(uMvLocation, 1, false, modelViewMatrix, 0);
		// The product is projection (offset 16) times model-view (offset 0), so vertices get the
		// model-view transform first and the projection second.
		Matrix.multiplyMM(mvpMatrix, 0, modelViewMatrix, 16, modelViewMatrix, 0);
		GLES20.glUniformMatrix4fv(uMvpLocation, 1, false, mvpMatrix, 0);
	}


	@Override
	public void setOffsetMode(GL10 gl, boolean flag) {
		useOffsetFlag= flag;
	}


	@Override
	public void getMatrix(GL10 gl, float[] dst) {
		// Only the model-view half is copied; a dst shorter than 16 is left untouched without an
		// error.
		if(dst.length>=16){
			for(int i=0; i<16; i++){
				dst[i]= modelViewMatrix[i];
			}
		}
	}

	@Override
	public void clearScreen(GL10 gl) {
		// After setScreenSize this resets model-view, so each frame starts from identity; only the
		// colour buffer is cleared.
		loadIdentity(gl);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void pushMatrix(GL10 gl, boolean flag) {
		// The clone keeps later edits from changing the saved copy; the flag argument is not used.
		matrixStack.push(modelViewMatrix.clone());
	}

	@Override
	public void loadIdentity(GL10 gl) {
		int pos = useOffsetFlag?0:16;
		Matrix.setIdentityM(modelViewMatrix, pos);
	}

	@Override
	public void popMatrix(GL10 gl, boolean flag) {
		// Replaces the array with a copy of the saved one, so a second pop of the same state
		// cannot share storage with it.
		modelViewMatrix = matrixStack.pop().clone();
	}

	@Override
	public void saveMatrix(GL10 gl) {
		pushMatrix(gl, false);
	}

	@Override
	public void restoreMatrix(GL10 gl) {
		popMatrix(gl, false);
	}
}
