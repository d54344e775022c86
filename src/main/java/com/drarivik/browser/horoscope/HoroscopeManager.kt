/*
 * A singleton that decides when each horoscope promotion card may appear and supplies its data.
 * Persisted preferences hold click and delete flags, last-shown times, show counters and rotating
 * zodiac indexes. Sectioned preferences supply the limits and toggles. Every should* check starts
 * from the shared gate isMatchEnabled. Page URLs are matched against a fixed keyword list. For the
 * URL path, queryMatchForUrl hands a match to dispatchMatch on the main thread; dispatchMatch
 * updates the counters and fetches ratings, and InfoBarConsumer shows the info bar and then
 * advances the small-card sign index.
 */
package com.drarivik.browser.horoscope

import com.cm.astrology.horoscope.data.HoroscopeDataFetcher
import com.cm.astrology.horoscope.zodiac.ZodiacSign
import com.cm.astrology.horoscope.zodiac.ZodiacSigns
import com.cmcm.prefs.PrefDelegate
import com.cmcm.prefs.SectionedPrefDelegate
import com.drarivik.browser.KApplication
import com.drarivik.browser.MainController
import com.drarivik.browser.content.widget.infobar.HoroscopeInfoBar
import com.drarivik.browser.model.impl.HistoryItem
import com.drarivik.browser.utils.BrowserUtils
import com.drarivik.browser.utils.CommonPrefs
import com.drarivik.browser.utils.DateUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Vector
import java.util.concurrent.TimeUnit

object HoroscopeManager {
    val packageName = "cm.astrology.horoscope"

    /**
     * This is the timeout applied to the stream in queryMatchForUrl.
     */
    private var searchRequestTimeoutSeconds : Long = 2

    private var hasDeleteHoroscopeIcon by PrefDelegate("has_delete_horoscope_icon", false)

    /**
     * Set by either click handler of the card; once true, isMatchEnabled keeps every card off.
     */
    var hasClickHoroscopeCard by PrefDelegate("has_click_horoscope_card", false)

    var lastDailyBestMatchCardShownTime by PrefDelegate("daily_best_match_show_time", 0L)
    var lastUrlMatchCardShowTime: Long by PrefDelegate("url_match_card_show_time", 0L)
    var urlMatchCardShowCount: Int by PrefDelegate("url_match_card_show_count", 0)
    /**
     * Holds a dd/MM/yyyy string; when it differs from today's date, shouldShowSearchKeywordCard
     * resets the search counter.
     */
    var searchKeywordMatchCardShowDate: String by PrefDelegate("search_match_card_show_date", "")
    var searchKeywordMatchCardShowCount: Int by PrefDelegate("search_match_card_show_count", 0)

    /**
     * This counter grows forever, and the next* methods read it modulo 12 to cycle signs; for
     * example, a stored value of 13 yields index 1.
     */
    var zodiacIndexForUrlBestMatchCard : Int by PrefDelegate("zodiac_index_for_url_best_match_card", 0)

    var zodiacIndexForSearchBestMatchCard : Int by PrefDelegate("zodiac_index_for_search_best_match_card", 0)

    /**
     * It is compared with urlMatchCardShowCount, which this object only ever increments and never
     * resets.
     */
    private val urlMatchCardShowLimit by SectionedPrefDelegate(section = "horoscope", key = "url_match_promote_daily_limit", defaultValue = 12)

    private val dailyBestMatchCardEnable by SectionedPrefDelegate(section = "horoscope", key = "daily_best_match_enabled", defaultValue = true)
    private val searchKeyWordMatchShowLimit : Int by SectionedPrefDelegate(section = "horoscope", key = "search_keyword_match_limit", defaultValue = 99)

    /**
     * isMatchEnabled requires this configured string to contain packageName.
     */
    private val homeNavPrmotePkg by SectionedPrefDelegate(section = "cmb_homepage_icon", key = "pkg", defaultValue = "");

    const val reffer_daily_best_match_card = "cmb_search_1"

    const val reffer_search_best_match_card = "cmb_search_2"

    /**
     * All five conditions must hold. The last one also requires that horoscope data was fetched
     * today.
     */
    private fun isMatchEnabled() : Boolean = homeNavPrmotePkg.contains(packageName) && !BrowserUtils.isAppInstalled(KApplication.getInstance(), packageName) && !hasDeleteHoroscopeIcon && !hasClickHoroscopeCard && HoroscopeDataFetcher.isFetchedToday

    @JvmStatic
    fun incrementSearchKeywordMatchCardShowCount() {
        // shouldShowSearchKeywordCard only reads this counter, so callers must record each shown
        // card through this method.
        searchKeywordMatchCardShowCount ++
    }

    fun nextUrlBestMatchCard() : HoroscopeMatchResult? {
        // The index is read before the increment, so the first call builds index 0. The counter
        // advances even when the result is null, so a sign with no data is skipped rather than
        // retried.
        val result = buildMatchResult(zodiacIndexForUrlBestMatchCard % 12)
        zodiacIndexForUrlBestMatchCard ++

        return result
    }

    @JvmStatic
    fun nextSearchBestMatchCard() : HoroscopeMatchResult? {
        val result = buildMatchResult(zodiacIndexForSearchBestMatchCard % 12)
        zodiacIndexForSearchBestMatchCard ++

        return result
    }

    private fun buildMatchResult(index: Int): HoroscopeMatchResult? {
        try {
            // Falls back to "aries" when the index maps to no sign.
            val sign = ZodiacSigns.getSignByIndex(index)?.key ?: "aries"
            // This blocks the calling thread until the fetcher emits. If the fetcher completes
            // without emitting, the empty map leads to a null result below.
            val matchMap = HoroscopeDataFetcher.getZodiacMatchesByKey(sign).blockingFirst(LinkedHashMap())
            val lovePair = matchMap["Love"]
            val careerPair = matchMap["Career"]

            // A card needs both pairs, so a missing Love or Career entry gives no result.
            if (lovePair == null || careerPair == null) {
                return null
            } else {
                return HoroscopeMatchResult(ZodiacSigns.getSignByIndex(index)?.key ?: "aries", lovePair, careerPair)
            }
        } catch (e: Exception) {
            return null
        }

    }

    fun shouldShowSearchKeywordCard(): Boolean {
        // A limit of zero or below turns the search card off entirely.
        if (!isMatchEnabled() || searchKeyWordMatchShowLimit <= 0)
            return false

        // Locale.US keeps the date string identical across user locales; the date itself follows
        // the device's default time zone.
        val todayDateString = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())
        if(searchKeywordMatchCardShowDate != todayDateString) {
            searchKeywordMatchCardShowCount = 0
            searchKeywordMatchCardShowDate = todayDateString
        }

        // With the default limit of 99, cards are allowed while the count is between 0 and 98.
        return searchKeywordMatchCardShowCount < searchKeyWordMatchShowLimit
    }

    fun shouldShowUrlMatchCard(): Boolean {
        return isMatchEnabled() &&
                urlMatchCardShowCount < urlMatchCardShowLimit &&
                if (lastUrlMatchCardShowTime == 0L) true else !DateUtils.isSameDay(lastUrlMatchCardShowTime, System.currentTimeMillis())
    }

    fun shouldShowDailyBestMatchCard(): Boolean {
        // Besides the common gate, this needs the configured toggle and allows at most one show
        // per calendar day.
        return isMatchEnabled() && dailyBestMatchCardEnable && if (lastDailyBestMatchCardShownTime == 0L) true else !DateUtils.isSameDay(lastDailyBestMatchCardShownTime, System.currentTimeMillis())
    }

    private val keywordList: List<String> by lazy {
        """aquarius,aries,astrology,astrostyle,capricorn,celebrity memes,compatibility,doppelganger,gemini,horoscope,leo,libra,master,match,pisces,prediction,sagittarius,scorpio,susan miller,tarot,taurus,virgo,zodiac""".split(",")
    }

    data class KeywordMatchResult(val raw: String, val keyword : String) {
        fun hasKeyword() : Boolean {
            // An empty keyword marks the no-match result.
            return keyword.isNotEmpty()
        }
    }

    /**
     * A single shared instance is returned whenever nothing matches.
     */
    private val noMatchResult = KeywordMatchResult("", "")

    fun matchKeyword(items: Vector<HistoryItem>) : KeywordMatchResult {
        val urls = items.map { it.url }

        // Keywords form the outer loop, so keyword order beats URL order. For example, with URLs
        // ".../leo" and then ".../aries", this returns the aries match with the second URL,
        // because aries comes first in the list.
        for (keyword in keywordList) {
            for (url in urls) {
                if (url.contains(keyword))
                    return KeywordMatchResult(url, keyword)
            }
        }

        return noMatchResult
    }

    fun queryMatchForUrl(mainController: MainController, url: String) {
        // Observable.just takes an already computed value, so findUrlKeyword runs on the caller's
        // thread. The filter drops no-match results, so nothing reaches the consumer in that case.
        Observable.just(findUrlKeyword(url))
                .filter(NonEmptyKeywordPredicate)
                .timeout(searchRequestTimeoutSeconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MatchResultConsumer(mainController))
    }

    private fun findUrlKeyword(link: String): KeywordMatchResult {
        val key = keywordList.firstOrNull { link.contains(it) }
        if (key != null)
            return KeywordMatchResult(link, key)

        return noMatchResult
    }

    private fun dispatchMatch(controller: MainController, keywordMatch: KeywordMatchResult) {
        // The result is dropped if the tab has moved to another URL before the main-thread
        // delivery.
        if(keywordMatch.raw != controller.currentUrl)
            return

        // The counters are updated before the ratings arrive, so a dispatch counts as a show even
        // if an empty ratings map later prevents the info bar.
        lastUrlMatchCardShowTime = System.currentTimeMillis()
        urlMatchCardShowCount ++

        val commonPrefs = CommonPrefs.getInstance(controller.context)
        // This persisted index chooses the sign for the small card; InfoBarConsumer increments it
        // after a successful show.
        val idx = commonPrefs.horoPromoteSmallCardId
        val zodiac: ZodiacSign? = ZodiacSigns.getSignByIndex(idx)
        HoroscopeDataFetcher.getRatingsByKey(zodiac?.key!!).subscribe(InfoBarConsumer(controller, keywordMatch, zodiac))
    }

    private object NonEmptyKeywordPredicate : Predicate<KeywordMatchResult> {
        override fun test(it: KeywordMatchResult): Boolean {
            return it.hasKeyword()
        }
    }

    /**
     * Bridges the Rx stream to dispatchMatch, holding the controller that the stream itself cannot
     * carry.
     */
    private class MatchResultConsumer : Consumer<KeywordMatchResult> {
        constructor(controller: MainController) {
            this.mainController = controller
        }

        private val mainController: MainController

        override fun accept(result: KeywordMatchResult) {
            onMatchResult(result)
        }

        private fun onMatchResult(result: KeywordMatchResult) {
            dispatchMatch(mainController, result)
        }
    }

    private class InfoBarConsumer : io.reactivex.functions.Consumer<LinkedHashMap<String, Int>> {
        private val controller: MainController

        private val keywordMatch: KeywordMatchResult
        private val zodiac: ZodiacSign?

        constructor(controller: MainController, keywordMatch: KeywordMatchResult, zodiac: ZodiacSign?) {
            this.controller = controller
            this.keywordMatch = keywordMatch
            this.zodiac = zodiac
        }

        @Throws(Exception::class)
        override fun accept(topCategoryRatings: LinkedHashMap<String, Int>) {
            showInfoBar(topCategoryRatings)
        }

        private fun showInfoBar(topCategoryRatings: LinkedHashMap<String, Int>) {
            // An empty ratings map shows nothing and leaves the sign index unchanged.
            if (topCategoryRatings.size > 0) {
                //show
                val horoscopeInfoBar = HoroscopeInfoBar(null, controller.context, keywordMatch)
                horoscopeInfoBar.setHoroscope(zodiac)
                horoscopeInfoBar.updateTopCategory(topCategoryRatings)
                controller.currentTab.showInfoBar(horoscopeInfoBar)

                //increase promotion card id
                val commonPrefs = CommonPrefs.getInstance(controller.context)
                // Advancing the index only after a show makes the next info bar use the following
                // sign.
                commonPrefs.horoPromoteSmallCardId = commonPrefs.horoPromoteSmallCardId + 1
            }
        }
    }
}
