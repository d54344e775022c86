/*
 * Lazily reads a comma-separated whitelist from a sectioned preference once and splits it into a
 * list of entries.
 */
package com.drarivik.browser.utils

import com.cmcm.prefs.SectionedPrefDelegate

/**
 * 广告过滤内置白名单
 */

object AdBlockWhiteList {

    val adBlockInternalWhiteList: List<String> by lazy {
        val site by SectionedPrefDelegate(
            section = "armorfly_adblock_rule_cloud_config",
            key = "internal_whitelist",
            defaultValue = "games.gamezop.com"
        )
        site.split(",")
    }
}
