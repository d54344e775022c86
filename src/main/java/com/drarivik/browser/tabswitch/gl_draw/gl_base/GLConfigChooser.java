/*
 * Picks an EGL config for an OpenGL ES 2.0 surface with 5/6/5 colour and an 8-bit depth buffer. It
 * first asks for 2-sample multisampling and only counts the matches. If there are none, it repeats
 * the count with the two sample attributes left out. It then fetches the configs for whichever
 * spec is in use and returns the first whose red size reads back as 5, else the first one. A
 * failed EGL call, or a zero count on the second try, throws IllegalArgumentException.
 */
package com.drarivik.browser.tabswitch.gl_draw.gl_base;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 选择RGB565、8位深度缓冲的OpenGL ES 2.0配置，优先要求多重采样，无匹配时去掉多重采样再试。
 */
public class GLConfigChooser implements GLSurfaceView.EGLConfigChooser{

    /**
     * One-element out array shared by the eglChooseConfig count calls and getConfigAttrib; it is
     * only created inside chooseConfig, so getConfigAttrib works only after that.
     */
    private int[] attribValue;
    /**
     * Falls back to defval when EGL cannot report the attribute, so the caller never sees a stale
     * value from the shared array.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attr, int defval){
        return egl.eglGetConfigAttrib(display, config, attr, attribValue)? attribValue[0] : defval;
    }

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig[] configs;
        attribValue= new int[1];

        int[] configSpec = new int[]{
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 2,
                EGL10.EGL_NONE
        };

        // Passing a null config array with size 0 only asks how many configs match; the count
        // lands in attribValue[0].
        if (!egl.eglChooseConfig(display, configSpec, null, 0, attribValue)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        int numConfigs = attribValue[0];
        if (numConfigs <= 0) {
            configSpec = new int[]{
                    EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
            if (!egl.eglChooseConfig(display, configSpec, null, 0, attribValue)) {
                throw new IllegalArgumentException("3rd eglChooseConfig failed");
            }
            numConfigs = attribValue[0];
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
        }

        configs = new EGLConfig[numConfigs];
        // Uses the same spec that produced numConfigs, so the array is sized for exactly the
        // configs EGL reported.
        if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, attribValue)) {
            throw new IllegalArgumentException("data eglChooseConfig failed");
        }

        int selectedConfig = -1;
        for (int i = 0; i < configs.length; i++) {
            if(getConfigAttrib(egl, display, configs[i], EGL10.EGL_RED_SIZE, 0) != 5){
                continue;
            }
            selectedConfig = i;
            break;
        }
        // If no config reports red size 5, say every one reports 8, the index stays -1 and becomes
        // 0, so the first config EGL listed is used.
        selectedConfig = (selectedConfig < 0) ? 0 : selectedConfig;

        return (configs.length > selectedConfig) ? configs[selectedConfig] : null;
	}
}
