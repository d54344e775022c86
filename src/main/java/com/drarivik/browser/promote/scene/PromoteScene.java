/*
 * Base class for promotion scenes. Subclasses supply isAvailable and getData, and shouldPromote
 * combines them with the user's GDPR policy acceptance. resolve returns the scene itself unless a
 * composite overrides it, and onPromote does nothing by default.
 */
package com.drarivik.browser.promote.scene;

import android.content.Context;

import com.drarivik.browser.gdpr.GDPR;

import java.util.Map;

/**
 * 推广场景类，负责判断场景是否满足推广条件以及推广的数据
 */

public abstract class PromoteScene {
    /**
     * Holds the id used by PromoteSceneFactory: 1 for GCM, 2 for Family, and 0 for the composite.
     */
    protected int sceneId;

    public PromoteScene(int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * 判断场景是否满足推广条件
     */
    public boolean shouldPromote() {
        // 得到了用户授权才去推广应用，并且满足场景的条件
        if (GDPR.hasAcceptedPolicy() && isAvailable()) {
            // 并且能够拿到有效应用数据
            Map<String, String> data = getData();
            // isAvailable runs before getData and is skipped entirely without policy acceptance,
            // so subclass side effects such as storing a push id happen only after acceptance. An
            // empty map counts as no data.
            return data != null && !data.isEmpty();
        }
        return false;
    }

    /**
     * 判断场景是否满足全部条件
     *
     * @return 是否满足条件
     */
    public abstract boolean isAvailable();

    /**
     * 返回应用信息，key和value定义在各个子类中。
     *
     * @return 返回应用信息。如果信息无效，返回空。
     */
    public abstract Map<String, String> getData();

    /**
     * 得到场景Id
     *
     * @return 场景Id
     */
    public int getId() {
        return sceneId;
    }

    /**
     * 执行推广
     */
    public void onPromote(Context context) {

    }

    /**
     * 分析推荐的场景
     */
    public PromoteScene resolve() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(sceneId);
    }
}
