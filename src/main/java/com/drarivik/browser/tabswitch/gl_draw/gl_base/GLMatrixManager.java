package com.drarivik.browser.tabswitch.gl_draw.gl_base;

import android.content.res.Resources;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Entry point for all matrix and draw calls of the scene; hands them to the renderer that owns
 * the shader program.
 */
public class GLMatrixManager {

    /**
     * Matrix state and drawing of one GL context. With offset mode on, matrix calls change the
     * model-view matrix; with it off, the projection.
     */
    public interface IGLMatrix {
        void loadShaderSources(Resources res);

        void initProgram(GL10 gl);

        void translate(GL10 gl, float x, float y, float z);

        void rotate(GL10 gl, float angle, float x, float y, float z);

        void ortho(GL10 gl, float left, float right, float bottom, float top, float near, float far);

        void setScreenSize(GL10 gl, int width, int height);

        void setViewport(GL10 gl, int x, int y, int width, int height);

        void drawBuffers(GL10 gl, FloatBuffer uvBuffer, FloatBuffer colorBuffer,
                FloatBuffer vertexBuffer, ByteBuffer indexBuffer);

        void setOffsetMode(GL10 gl, boolean flag);

        void getMatrix(GL10 gl, float[] dst);

        void clearScreen(GL10 gl);

        void pushMatrix(GL10 gl, boolean flag);

        void loadIdentity(GL10 gl);

        void popMatrix(GL10 gl, boolean flag);

        void saveMatrix(GL10 gl);

        void restoreMatrix(GL10 gl);
    }

    private static GLMatrixManager instance;
    private IGLMatrix matrix = new GLProgramRenderer();
    private Resources resources;

    public static synchronized GLMatrixManager getInstance() {
        if (instance == null) {
            instance = new GLMatrixManager();
        }
        return instance;
    }

    public void init(Resources res) {
        resources = res;
        matrix.loadShaderSources(res);
    }

    /**
     * A new scene gets a fresh renderer, whose program is built again in initProgram.
     */
    public void reset() {
        matrix = new GLProgramRenderer();
        if (resources != null) {
            matrix.loadShaderSources(resources);
        }
    }

    public void initProgram(GL10 gl) {
        matrix.initProgram(gl);
    }

    public void setScreenSize(GL10 gl, int width, int height) {
        matrix.setScreenSize(gl, width, height);
    }

    public void setViewport(GL10 gl, int x, int y, int width, int height) {
        matrix.setViewport(gl, x, y, width, height);
    }

    public void clearScreen(GL10 gl) {
        matrix.clearScreen(gl);
    }

    public void translate(GL10 gl, float x, float y, float z) {
        matrix.translate(gl, x, y, z);
    }

    public void rotate(GL10 gl, float angle, float x, float y, float z) {
        matrix.rotate(gl, angle, x, y, z);
    }

    public void ortho(GL10 gl, float left, float right, float bottom, float top, float near, float far) {
        matrix.ortho(gl, left, right, bottom, top, near, far);
    }

    public void loadIdentity(GL10 gl) {
        matrix.loadIdentity(gl);
    }

    public void setOffsetMode(GL10 gl, boolean flag) {
        matrix.setOffsetMode(gl, flag);
    }

    public void getMatrix(GL10 gl, float[] dst) {
        matrix.getMatrix(gl, dst);
    }

    public void saveMatrix(GL10 gl) {
        matrix.saveMatrix(gl);
    }

    public void restoreMatrix(GL10 gl) {
        matrix.restoreMatrix(gl);
    }

    public void pushMatrix(GL10 gl) {
        matrix.pushMatrix(gl, false);
    }

    public void pushMatrix(GL10 gl, boolean flag) {
        matrix.pushMatrix(gl, flag);
    }

    public void popMatrix(GL10 gl) {
        matrix.popMatrix(gl, false);
    }

    public void popMatrix(GL10 gl, boolean flag) {
        matrix.popMatrix(gl, flag);
    }

    public void drawBuffers(GL10 gl, FloatBuffer uvBuffer, FloatBuffer colorBuffer,
            FloatBuffer vertexBuffer, ByteBuffer indexBuffer) {
        matrix.drawBuffers(gl, uvBuffer, colorBuffer, vertexBuffer, indexBuffer);
    }
}
