/*
 * Decides whether horoscope promotion cards may appear in the browser and supplies their content
 * by matching page URLs or history URLs against a fixed list of astrology keywords.
 * requestMatchCard checks a URL and, on the main thread, hands a hit to showMatchCard, which adds
 * a HoroscopeInfoBar only if the page is still current. The canShow gates all depend on
 * canShowHoroscopeCard and on show counters and times kept in preferences. The take methods build
 * best-match results from rotating zodiac counters that persist between calls.
 */
package com.drarivik.browser.horoscope

import android.annotation.SuppressLint
import com.cm.astrology.horoscope.data.HoroscopeDataFetcher
import com.cm.astrology.horoscope.zodiac.ZodiacManager
import com.cmcm.config.CloudConfigDelegate
import com.cmcm.config.PreferenceDelegate
import com.drarivik.browser.KApplication
import com.drarivik.browser.MainController
import com.drarivik.browser.content.widget.infobar.HoroscopeInfoBar
import com.drarivik.browser.model.impl.HistoryItem
import com.drarivik.browser.utils.CommonPreference
import com.drarivik.browser.utils.DeviceUtils
import com.drarivik.browser.utils.TimeUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Vector
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
object HoroscopeMatcher {
    private var basePackage = "cm.astrology.horoscope"
    private var hasDeleteHoroscopeIcon by PreferenceDelegate("has_delete_horoscope_icon", false)
    var hasClickHoroscopeCard by PreferenceDelegate("has_click_horoscope_card", false)
    var lastDailyBestMatchCardShownTime by PreferenceDelegate("daily_best_match_show_time", 0L)
    var lastUrlMatchCardShowTime by PreferenceDelegate("url_match_card_show_time", 0L)
    var urlMatchCardShowCount by PreferenceDelegate("url_match_card_show_count",0)
    var searchKeywordMatchCardShowDate by PreferenceDelegate("search_match_card_show_date", "")         //上一次展示SearchMatchCard的日期，每天清空展示次数
    var searchKeywordMatchCardShowCount by PreferenceDelegate("search_match_card_show_count", 0)         //每天SearchMatchCard展示次数
    /**
     * These counters only grow; the take methods reduce them modulo 12 to pick a zodiac index.
     */
    var zodiacIndexForUrlBestMatchCard by PreferenceDelegate("zodiac_index_for_url_best_match_card", 0)
    var zodiacIndexForSearchBestMatchCard by PreferenceDelegate("zodiac_index_for_search_best_match_card", 0)

    private val urlMatchCardShowLimit by CloudConfigDelegate(section = "horoscope", key = "url_match_promote_daily_limit", defaultValue = 12)
    private val dailyBestMatchCardEnable by CloudConfigDelegate(section = "horoscope", key = "daily_best_match_enabled", defaultValue = true)
    private val searchKeyWordMatchShowLimit by CloudConfigDelegate(section = "horoscope", key = "search_keyword_match_limit", defaultValue = 99)
    private val homeNavPrmotePkg by CloudConfigDelegate(section = "cmb_homepage_icon", key = "pkg", defaultValue = "")

    /**
     * Matching is a case-sensitive substring test, so "leo" also hits any URL containing
     * "leopard", while "Horoscope" in upper case does not match.
     */
    private val keywordList: List<String> by lazy {
        "aquarius,aries,astrology,astrostyle,capricorn,celebrity memes,compatibility,doppelganger,gemini,horoscope,leo,libra,master,match,pisces,prediction,sagittarius,scorpio,susan miller,tarot,taurus,virgo,zodiac".split(",")
    }

    /**
     * Shared sentinel whose empty keyword makes hasKeyword return false.
     */
    private val emptyKeywordResult = KeywordMatchingResult("", "")

    /**
     * The outer loop runs over keywords, so keyword order wins over history order: for URLs
     * ["a.com/leo", "b.com/aries"] the result is ("b.com/aries", "aries") because "aries" comes
     * first in the list; empty history gives emptyKeywordResult.
     */
    public fun matchItems(items: Vector<HistoryItem>):KeywordMatchingResult {
        val urlList = items.map {
            it.url
        }
        keywordList.forEach {
            urlList.find { url ->
                url.contains(it)
            }?.run {
                return KeywordMatchingResult(this, it)
            }
        }
        return emptyKeywordResult
    }


    fun getBasePackage() = basePackage

    fun requestMatchCard(mainController:MainController, url:String){
        // matchKeyword runs on the calling thread when just() is built, since subscribeOn only
        // affects the subscription; a result without a keyword is dropped by the filter, so
        // nothing is shown.
        Observable.just(matchKeyword(url))
                .filter(Predicate<KeywordMatchingResult> { it.hasKeyword() })
                .timeout(2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<KeywordMatchingResult> { matchResult -> showMatchCard(mainController, matchResult) })
    }

    private fun showMatchCard(mainController:MainController, matchResult :KeywordMatchingResult){
        val currentUrl = mainController.currentUrl
        // The card appears only if the tab still shows the matched URL once the main thread is
        // reached.
        if(matchResult.raw == currentUrl){
            lastUrlMatchCardShowTime = System.currentTimeMillis()
            // The count and time are recorded before the fetch, so a fetch that returns an empty
            // map still uses up a show.
            urlMatchCardShowCount = urlMatchCardShowCount + 1

            val preferenceStore = CommonPreference.getInstance(mainController.context)

            val zodiacIndex = preferenceStore.horoscopeCardIndex

            val zodiacSign = ZodiacManager.findByIndex(zodiacIndex)
            HoroscopeDataFetcher.fetchCategoryScores(zodiacSign?.key!!)
                    .subscribe(Consumer<LinkedHashMap<String, Int>> { map ->
                        if (map.size > 0) {
                            HoroscopeInfoBar(null, mainController.context, matchResult).apply {
                                this.setZodiacInfo(zodiacSign)
                                this.updateTopCategory(map)
                                // show
                                mainController.tabController.addInfoBar(this)
                            }

                            //infobar展示之后切换到下一个星座
                            CommonPreference.getInstance(mainController.context).run {
                                // The index advances only after a bar was actually added, so the
                                // same sign is retried after an empty result.
                                this.horoscopeCardIndex = this.horoscopeCardIndex + 1
                            }
                        }
                    })
        }
    }

    /**
     * Returns the first keyword in list order found in the URL, paired with the full URL.
     */
    private fun matchKeyword(url: String):KeywordMatchingResult {
        val keyword = keywordList.find {
            url.contains(it)
        }
        return if(keyword!=null)
            KeywordMatchingResult(url, keyword)
        else
            emptyKeywordResult
    }

    data class KeywordMatchingResult(val raw:String, val keyword:String){
        fun hasKeyword():Boolean{
            return keyword.isNotEmpty()
        }
    }

    /**
     * blockingGet holds the calling thread until the fetch ends; an unknown index falls back to
     * "aries", and any exception or a missing "Love" or "Career" entry yields null.
     */
    private fun buildZodiacResult(primaryKey:Int): ZodiacMatchResult? {
        try {
            val primaryZodiac = ZodiacManager.findByIndex(primaryKey)

            val primaryZodiacName = primaryZodiac?.key ?: "aries"
            val horoscope = HoroscopeDataFetcher.fetchBestMatches(primaryZodiacName).blockingGet()

            val loveResult = horoscope["Love"]

            val careerResult = horoscope["Career"]

            if(loveResult==null || careerResult==null) {
                return null
            }else{
                val primaryZodiac = ZodiacManager.findByIndex(primaryKey)
                val primaryZodiacName = primaryZodiac?.key ?: "aries"
                return ZodiacMatchResult(primaryZodiacName, loveResult, careerResult)
            }
        }catch (e:Exception){
            return null
        }
    }

    fun incrementSearchMatchCardShowCount(){
        searchKeywordMatchCardShowCount = searchKeywordMatchCardShowCount + 1
    }
    fun takeUrlZodiacResult(): ZodiacMatchResult? {
        val key = zodiacIndexForUrlBestMatchCard
        // A stored counter of 13 selects index 1 and is then saved as 14; the counter advances
        // even when the result is null.
        val result = buildZodiacResult(key % 12)
        zodiacIndexForUrlBestMatchCard = zodiacIndexForUrlBestMatchCard + 1
        return result
    }

    fun takeSearchZodiacResult(): ZodiacMatchResult? {
        val key = zodiacIndexForSearchBestMatchCard
        val result = buildZodiacResult(key % 12)
        zodiacIndexForSearchBestMatchCard = zodiacIndexForSearchBestMatchCard + 1
        return result
    }

    /**
     * A limit of zero or below turns the search card off.
     */
    fun canShowSearchMatchCard():Boolean{
        if(!canShowHoroscopeCard()||searchKeyWordMatchShowLimit<=0){
            return false
        }else{
            //日期不同就清空searchKeywordMatchCardShowCount. 日期切换以00:00为准
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US)
            val formatDate = dateFormat.format(Date())
            // Comparing the formatted day string resets the count the first time this runs on a
            // new local date.
            if(searchKeywordMatchCardShowDate!=formatDate){
                searchKeywordMatchCardShowCount = 0
                searchKeywordMatchCardShowDate = formatDate
            }
            // The comparison uses <=, so with limit 99 a count of 99 still returns true; the count
            // grows only through incrementSearchMatchCardShowCount.
            return searchKeywordMatchCardShowCount<=searchKeyWordMatchShowLimit
        }

    }

    /**
     * The count is compared as a running total with no daily reset, and the same-day check allows
     * at most one URL card per calendar day; a zero timestamp means none has been shown yet.
     */
    fun canShowUrlMatchCard() = canShowHoroscopeCard()
            && urlMatchCardShowCount<urlMatchCardShowLimit
            && if(lastUrlMatchCardShowTime==0L) true else !TimeUtils.isSameDay(lastUrlMatchCardShowTime, System.currentTimeMillis())

    /**
     * Needs the cloud flag enabled and no daily card shown earlier on the same day.
     */
    fun canShowDailyBestMatchCard() = canShowHoroscopeCard()
            && dailyBestMatchCardEnable
            && if(lastDailyBestMatchCardShownTime==0L) true else !TimeUtils.isSameDay(lastDailyBestMatchCardShownTime, System.currentTimeMillis())

    /**
     * Every condition must hold: the configured package must equal basePackage exactly (case
     * matters), that package must not be installed, the icon must not have been deleted, the card
     * must not have been clicked, and the horoscope data must be fresh.
     */
    private fun canShowHoroscopeCard() = homeNavPrmotePkg.equals(getBasePackage(), false)
            && !(DeviceUtils.isPackageInstalled(KApplication.getInstance(), getBasePackage()))
            && !hasDeleteHoroscopeIcon
            && !hasClickHoroscopeCard
            && HoroscopeDataFetcher.isFresh()
}
