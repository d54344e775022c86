/*
 * Home-screen settings computed once per process from the Android ID digit, the MCC and install
 * history. The section-order flag reads a persisted lock: once a user is locked to the old order
 * they stay locked. Otherwise it uses a cloud flag that defaults to true when the digit is at
 * least 8.
 */
package com.drarivik.browser.utils

import com.cmcm.agent.DeviceInfo
import com.cmcm.prefs.PrefDelegate
import com.cmcm.prefs.SectionedPrefDelegate
import com.drarivik.browser.KApplication
import com.drarivik.browser.env.EnvInfo
import com.drarivik.browser.install.isNeverUpdated

/**
 * 主界面（首页）相关的配置信息
 *
 */
@Suppress("MemberVisibilityCanBePrivate")
object HomeScreenConfig {

    val uuidDigit: Int by lazy { DeviceInfo.getAndroidIdLastDigit(KApplication.getInstance()) }

    val mcc: String by lazy {
        EnvInfo.getMcc()
    }

    val newUser: Boolean by lazy {
        // 从未升级过的安装视为新用户
        KApplication.getInstance().isNeverUpdated()
    }

    val newHomeScreenSectionOrder by lazy {
        // 老用户第一次版本升级的时候将其锁定为老的首屏样式
        var stickToOldStyle by PrefDelegate(
            key = "old_homescreen_order_user",
            defaultValue = !newUser
        )
        // The preference defaults to !newUser, so an updated install starts locked; writing true
        // persists that default so the result stays false on later launches.
        if (stickToOldStyle) {
            stickToOldStyle = true
            false
        } else {
            val homeScreenSectionNewOrder by SectionedPrefDelegate(
                section = "cmb_home",
                key = "home_screen_order_new",
                defaultValue = uuidDigit >= 8
            )
            // Writing false persists the unlocked state, so a later update cannot switch this user
            // to the old order.
            homeScreenSectionNewOrder.also { stickToOldStyle = false }
        }
    }

}
