/*
 * A composite scene that picks the first qualifying scene from an ordered list of ids. resolve
 * builds each id through PromoteSceneFactory and returns the first scene whose shouldPromote is
 * true, or null. Its own getData is null, so calling shouldPromote on the composite itself always
 * returns false; callers use resolve instead.
 */
package com.drarivik.browser.promote.scene;

import com.drarivik.browser.promote.PromoteSceneFactory;
import com.drarivik.browser.utils.BrowserLog;

import java.util.Map;

/**
 * 包含多个ID的推广场景，其推送逻辑是从中取优，命中的话，返回命中的场景，不命中，返回空
 */

public class MultiIdPromoteScene extends PromoteScene {
    private String sceneName;
    protected int[] sceneIds;

    public MultiIdPromoteScene(String sceneName) {
        // Id 0 matches no factory case. This constructor leaves sceneIds null, which makes resolve
        // return null.
        super(0x0);
        this.sceneName = sceneName;
    }

    public MultiIdPromoteScene(String sceneName, int[] sceneIds) {
        this(sceneName);
        this.sceneIds = sceneIds;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Map<String, String> getData() {
        return null;
    }

    @Override
    public PromoteScene resolve() {
        if (this.sceneIds != null) {
            PromoteScene result = null;
            BrowserLog.debug("CMBPromoteScene", "pick " + this.toString());
            for (int id : sceneIds) {
                PromoteScene promoteScene = PromoteSceneFactory.createScene(id);
                // The returned instance must be the one that was checked, because shouldPromote
                // calls isAvailable, which for GcmPromoteScene stores the push id its onPromote
                // later needs. For {2, 1}, a failing FamilyPromoteScene falls through to
                // GcmPromoteScene.
                if (promoteScene != null && promoteScene.shouldPromote()) {
                    BrowserLog.debug("CMBPromoteScene", sceneName + " => pick " + promoteScene.getId());
                    result = promoteScene;
                    break;
                }
            }
            return result;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Requires non-null sceneIds; for splash_h5 with {2, 1} the result is splash_h5#[2,1,].
        for (int id : sceneIds) {
            sb.append(id + ",");
        }
        return sceneName + "#[" + sb.toString() + "]";
    }
}
