package com.cmcm.ad

/**
 * 广告展示场景.
 */
enum class AdScene {
    /**
     * 开屏广告.
     */
    SPLASH,

    /**
     * 首页广告.
     */
    HOME,

    /**
     * 底部广告.
     */
    BOTTOM,
}
