/*
 * Lazily creates one shared PromoteManager that decides which promotion, if any, to show for a
 * scene type. getScene wraps the type's candidate ids in a MultiIdPromoteScene and returns its
 * resolved scene. It returns null when no candidate qualifies or the type has no case.
 */
package com.drarivik.browser.promote;

import com.alterel.security.util.Singleton;
import com.drarivik.browser.promote.scene.MultiIdPromoteScene;
import com.drarivik.browser.promote.scene.PromoteScene;

/**
 * 控制套件应用推广，在固定场景返回满足条件的推广场景
 */

public class PromoteManager {
    private   static String TAG = "CMBPromoteCtrl";

    private static Singleton<PromoteManager> instance = new Singleton<PromoteManager>() {
        @Override
        protected PromoteManager create() {
            return createManager();
        }

        protected PromoteManager createManager() {
            return new PromoteManager();
        }
    };

    public static PromoteManager getInstance() {
        return instance.get();
    }

    public PromoteScene getScene(PromoteSceneType sceneType) {
        PromoteScene promoteScene = null;
        MultiIdPromoteScene multiScene = null;
        switch (sceneType) {
            case splash_h5:
                // Ids are tried in order, so 2 (FamilyPromoteScene) is checked before 1
                // (GcmPromoteScene).
                multiScene = new MultiIdPromoteScene("splash_h5",
                        new int[]{2, 1});
                break;
            // 如果有其他场景，在这里添加
        }
        if (multiScene != null) {
            promoteScene = multiScene.resolve();
        }
        return promoteScene;
    }

    /**
     * 定义场景类型
     */
    public static enum PromoteSceneType {
        splash_h5
    }
}
