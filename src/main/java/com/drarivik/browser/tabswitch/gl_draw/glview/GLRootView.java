package com.drarivik.browser.tabswitch.gl_draw.glview;

/**
 * Holds the scene shown by a GLUIView; its root view is where the switcher adds its views.
 */
public class GLRootView {
    private GLScene scene;

    public GLScene getScene() {
        if (scene == null) {
            scene = new GLScene();
        }
        return scene;
    }

    public GLView getView() {
        return getScene().getRootView();
    }

    /** Empties the root view for a new setup. */
    public void reset() {
        getView().removeAllChildren();
    }
}
