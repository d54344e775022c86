/*
 * Decides when a search-engine promotion card may appear, and builds that card and its icon.
 * tryConsumeCardShow checks counters and the last show time, which PrefDelegate keeps in
 * preferences so they survive restarts. It returns true only once for each setCardPending(true).
 * showPromoForUrl then builds an info bar whose text and listener state depend on
 * searchEnginePromoteCount. createSearchEngineIcon paints the current engine's large icon on that
 * engine's mapped background colour.
 */
package com.drarivik.browser.content.widget.promo

import android.graphics.Bitmap
import com.cmcm.prefs.PrefDelegate
import com.drarivik.browser.KApplication
import com.drarivik.browser.MainController
import com.drarivik.browser.content.widget.infobar.InfoBar
import com.drarivik.browser.content.widget.infobar.ReportingListener
import com.drarivik.browser.content.widget.infobar.SearchEngineInfoBar
import com.drarivik.browser.model.impl.SettingsModel
import com.drarivik.browser.utils.BitmapUtils
import com.drarivik.browser.utils.DateUtils
import com.drarivik.browser.utils.DeviceUtils
import com.drarivik.browser.utils.ScreenUtils2
import com.telbenex.cc.R

/**
 * 搜索引擎推广卡片管理器
 */
object SearchEnginePromo {

    // launch_from_address_bar_count: 从地址栏启动次数
    var launchFromAddressBarCount by PrefDelegate("launch_from_address_bar_count", 0)
    
    // search_engine_promote_count: 搜索引擎推广卡片弹窗次数
    var searchEnginePromoteCount by PrefDelegate("search_engine_promote_count", 0)
    
    // search_engine_card_show_time: 上次展示搜索引擎定制推广卡片的时间
    var lastSearchEngineCardShowTime by PrefDelegate("search_engine_card_show_time", 0L)

    /**
     * This flag lives only in memory, so it is false whenever the process starts; setCardPending
     * sets it and tryConsumeCardShow clears it.
     */
    private var cardPending = false

    fun setCardPending(pending: Boolean) {
        cardPending = pending
    }

    fun isNotRestricted(): Boolean = !DeviceUtils.isRestrictedDevice()

    private val LAUNCH_COUNT_THRESHOLD = 1
    private val PROMOTE_COUNT_LIMIT = 2

    /**
     * 满足展示条件时消耗 pending 状态，返回消耗前的值。
     */
    fun tryConsumeCardShow(): Boolean {
        // The restriction and once-a-day checks apply only after a show time has been recorded:
        // while lastSearchEngineCardShowTime is 0, this branch never returns, even on a restricted
        // device.
        if ((!isNotRestricted() || DateUtils.isSameDay(lastSearchEngineCardShowTime, System.currentTimeMillis()))
            && lastSearchEngineCardShowTime != 0L) {
            return false
        }
        // At least two address-bar launches are needed: a count of 1 returns false here, and a
        // count of 2 passes.
        if (launchFromAddressBarCount <= LAUNCH_COUNT_THRESHOLD) return false
        // Counts of 0 and 1 pass; from 2 on, the card is blocked.
        if (searchEnginePromoteCount >= PROMOTE_COUNT_LIMIT) return false
        // The flag is read and cleared together, so a second call returns false until
        // setCardPending(true) is called again.
        if (cardPending) {
            cardPending = false
            return true
        }
        return false
    }

    /**
     * 显示搜索引擎推广 card
     */
    fun showPromoForUrl(mainController: MainController, url: String) {
        showSearchEngineInfoBar(mainController)
    }

    private fun showSearchEngineInfoBar(mainController: MainController) {
        val bar = SearchEngineInfoBar(null, mainController.getContext(), InfoBar.TipType.DefaultBrowserTip)
        val listener = ReportingListener()

        // After any earlier promotion, the listener is disabled and replacement content is added;
        // the first promotion keeps the listener enabled and passes a different third string.
        if (searchEnginePromoteCount > 0) {
            // 非首次弹窗
            listener.setEnabled(false)
            bar.setContent(null,
                mainController.getContext().getString(R.string.e2, SettingsModel.getInstance().getSearchEngineName()),
                mainController.getContext().getString(R.string.my),
                mainController.getContext().getString(R.string.nf))
            bar.setReplaceContent(null,
                mainController.getContext().getString(R.string.e3),
                null,
                mainController.getContext().getString(R.string.d4))
        } else {
            // 第一次弹窗
            listener.setEnabled(true)
            bar.setContent(null,
                mainController.getContext().getString(R.string.e2, SettingsModel.getInstance().getSearchEngineName()),
                mainController.getContext().getString(R.string.qj),
                mainController.getContext().getString(R.string.nf))
        }

        // The same ReportingListener instance is registered for both the action callbacks and the
        // show callbacks.
        bar.setListener(listener)
        bar.setShowListener(listener)
        mainController.getCurrentTab().showInfoBar(bar)
    }

    // 搜索引擎颜色映射
    private val bgColorMap = object : HashMap<String, Int>() {
        // Keys must match the exact name returned by getSearchEngineName; the colours are read
        // from application resources when this object is first initialised.
        init {
            put("Google", KApplication.getInstance().resources.getColor(R.color.hc))
            put("Yahoo", KApplication.getInstance().resources.getColor(R.color.he))
            put("Bing", KApplication.getInstance().resources.getColor(R.color.ha))
            put("YouTube", KApplication.getInstance().resources.getColor(R.color.hg))
            put("Amazon", KApplication.getInstance().resources.getColor(R.color.h9))
            put("Yandex", KApplication.getInstance().resources.getColor(R.color.hf))
            put("Baidu", KApplication.getInstance().resources.getColor(R.color.h_))
            put("DuckDuckGo", KApplication.getInstance().resources.getColor(R.color.hb))
            put("Naver", KApplication.getInstance().resources.getColor(R.color.hd))
        }
    }

    fun createSearchEngineIcon(): Bitmap {
        val width = ScreenUtils2.dpToPx(44f)
        val height = ScreenUtils2.dpToPx(44f)
        // For a search engine name outside these nine keys, the lookup gives null and the !!
        // throws NullPointerException.
        var colorBitmap = BitmapUtils.createSolidBitmap(width, height,
            bgColorMap.get(SettingsModel.getInstance().getSearchEngineName())!!)
        // Each BitmapUtils step returns a bitmap that replaces colorBitmap, so the order is fill,
        // draw icon, mask, then round the corners by 2dp.
        colorBitmap = BitmapUtils.drawIcon(colorBitmap,
            SettingsModel.getInstance().currentSearchEngine.largeIcon)
        colorBitmap = BitmapUtils.maskBitmap(colorBitmap)
        colorBitmap = BitmapUtils.roundCorners(colorBitmap, ScreenUtils2.dpToPx(2f))
        return colorBitmap
    }
}
