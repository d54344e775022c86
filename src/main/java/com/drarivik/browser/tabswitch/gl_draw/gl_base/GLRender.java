package com.drarivik.browser.tabswitch.gl_draw.gl_base;

import android.opengl.GLSurfaceView;

import com.drarivik.browser.tabswitch.gl_draw.glview.GLRootView;
import com.drarivik.browser.tabswitch.gl_draw.igl_draw.ITouchEvent;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the GL tab switcher. It draws the scene of its root view, runs the per-frame
 * callbacks (animations) while not paused, and asks its view, through IRenderMsg, for frames and
 * for the render mode: continuous while frames run, when-dirty otherwise.
 */
public class GLRender implements GLSurfaceView.Renderer {

    /** Messages from the renderer to the view that hosts it. */
    public interface IRenderMsg {
        void onRequestRender();

        void onSurfaceReady(int width, int height);

        void onRenderModeChange(boolean whenDirty);
    }

    /** Called on the GL thread before every frame is drawn, while rendering is not paused. */
    public interface IRenderFrame {
        void onFrame(GL10 gl);
    }

    private static volatile GLRender current;
    private static volatile GL10 currentGL;
    private static volatile Thread glThread;
    private static final CopyOnWriteArrayList<IRenderFrame> renderFrames = new CopyOnWriteArrayList<IRenderFrame>();
    private static volatile boolean dirty = true;
    private static volatile boolean paused = true;

    private final IRenderMsg msg;
    private final GLRootView rootView;

    public GLRender(IRenderMsg msg, GLRootView rootView) {
        this.msg = msg;
        this.rootView = rootView;
        current = this;
    }

    public static GL10 getGL() {
        return currentGL;
    }

    /** With GL debugging on, throws when not called on the GL thread. */
    public static void checkThread() {
        if (GLCapabilities.getInstance().isDebugEnabled() && glThread != null
                && glThread != Thread.currentThread()) {
            throw new RuntimeException("Must be called on the GL thread!");
        }
    }

    public static void setDirty(boolean value) {
        dirty = value;
    }

    /** Asks the hosting view for a frame. */
    public static void requestRender() {
        GLRender render = current;
        if (render != null) {
            render.msg.onRequestRender();
        }
    }

    /** Marks the scene changed; with now set, also asks for a frame at once. */
    public static void requestRender(boolean now) {
        setDirty(true);
        if (now) {
            requestRender();
        }
    }

    /** Draws one more frame in the current render mode. */
    public static void requestFrame() {
        GLRender render = current;
        if (render != null) {
            dirty = true;
            render.msg.onRenderModeChange(paused);
        }
    }

    /** Shows or hides the whole scene. */
    public static void setEnabled(boolean enabled) {
        GLRender render = current;
        if (render != null) {
            render.rootView.getScene().setVisible(enabled);
            requestRender();
        }
    }

    public static void setPaused(boolean value) {
        paused = value;
        GLRender render = current;
        if (render != null) {
            render.msg.onRenderModeChange(value);
        }
    }

    public static void addRenderFrame(IRenderFrame frame) {
        if (frame != null && !renderFrames.contains(frame)) {
            renderFrames.add(frame);
        }
    }

    /** Once the last frame callback is gone, rendering pauses until the next request. */
    public static void removeRenderFrame(IRenderFrame frame) {
        renderFrames.remove(frame);
        if (renderFrames.isEmpty() && !paused) {
            setPaused(true);
        }
    }

    public ITouchEvent getTouchEvent() {
        return rootView.getScene().getTouchEvent();
    }

    public void destroy() {
        renderFrames.clear();
        rootView.getScene().release();
        if (current == this) {
            current = null;
            currentGL = null;
            glThread = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glThread = Thread.currentThread();
        currentGL = gl;
        // The scene was built on the UI thread; from now on it belongs to the GL thread.
        rootView.getScene().releaseThread();
        rootView.getScene().onSurfaceCreated(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        currentGL = gl;
        rootView.getScene().onSurfaceChanged(gl, width, height);
        msg.onSurfaceReady(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        currentGL = gl;
        if (!paused) {
            for (IRenderFrame frame : renderFrames) {
                frame.onFrame(gl);
            }
        }
        dirty = false;
        rootView.getScene().onDrawFrame(gl);
        // A change made while drawing is shown by one more frame.
        if (dirty && paused) {
            requestFrame();
        }
    }
}
