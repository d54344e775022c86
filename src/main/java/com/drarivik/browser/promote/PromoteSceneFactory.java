/*
 * Maps a scene id to a new scene instance: 1 gives GcmPromoteScene, 2 gives FamilyPromoteScene,
 * and any other id gives null, which MultiIdPromoteScene skips.
 */
package com.drarivik.browser.promote;

import com.drarivik.browser.promote.scene.FamilyPromoteScene;
import com.drarivik.browser.promote.scene.GcmPromoteScene;
import com.drarivik.browser.promote.scene.PromoteScene;

public class PromoteSceneFactory {
    public static PromoteScene createScene(int sceneId) {
        PromoteScene scene = null;
        switch (sceneId) {
            case 1:
                scene = new GcmPromoteScene();
                break;
            case 2:
                scene = new FamilyPromoteScene();
                break;
        }
        return scene;
    }
}
