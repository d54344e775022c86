package com.cm.astrology.horoscope.data

import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cm.astrology.horoscope.data.request.DailyHoroscopeRequest
import com.cm.astrology.horoscope.zodiac.ZodiacSign
import com.cm.astrology.horoscope.zodiac.ZodiacSigns
import com.cmcm.horoscope.commonutils.DateFormats
import com.drarivik.logging.DebugLog
import com.drarivik.browser.KApplication
import com.drarivik.browser.utils.CommonPrefs
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

object HoroscopeDataFetcher {

    private val preference: CommonPrefs

    private val api: DailyHoroscopeRequest = DailyHoroscopeRequest()

    init {
        // Runs once, on first access to this object, so every later read goes through the same
        // preferences instance.
        preference = CommonPrefs.getInstance(KApplication.getInstance().topContext)
    }

    /**
     * Check if the horoscope data was fetched successfully within the last 24 hours.
     */
    val isFetchedToday: Boolean
        get() {
            val now = System.currentTimeMillis()
            // A stored time of 0, written after a failed load, always reads as stale. Example:
            // loaded 23 hours ago gives true; 25 hours ago gives false.
            return now - preference.horoscopeLoadingTime < TimeUnit.DAYS.toMillis(1)
        }

    /**
     * Call to fetch the horoscope infos of today. If the request can't be created,
     * an empty observable is returned.
     */
    private fun fetchInfos(date: Long = System.currentTimeMillis()): Observable<HoroscopeInfos> {
        val dateStr = DateFormats.formatMillis()
        try {
            return api.fetchHoroscope(dateStr)
        } catch (e: Exception) {
            // When the request cannot be built, the stream completes without a value, so refresh
            // neither stamps nor resets the loading time.
            return Observable.empty()
        }

    }


    /**
     * Observable for loaded state.
     *
     * @param loaded Defines the demanding of loaded state.
     * @return An observable which emits when the target state is satisfied.
     */
    private fun observeLoadedState(loaded: Boolean): Observable<Boolean> {
        // isFetchedToday is read on the calling thread when this method is called, not at
        // subscription time, so subscribeOn does not move that read.
        return Observable.just(isFetchedToday)
                .filter { result -> result == loaded }
                .subscribeOn(Schedulers.io())
    }

    fun preloadIcons() {
        // The flag is read when preloadIcons is called, and the chain only continues while it is
        // false.
        Observable.just(preference.isHoroscopeIconLoaded)
                .filter { loaded -> !loaded }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    val signs = ZodiacSigns.getAll()
                    var loaded = 0
                    for (sign in signs) {
                        // Loads use the application context, so they are not tied to any screen's
                        // lifecycle.
                        Glide.with(KApplication.getInstance())
                                .load(sign.iconUrl)
                                .into(object : SimpleTarget<Drawable>() {
                                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                        // all twelve zodiac icons are cached
                                        if (++loaded == 12) {
                                            preference.isHoroscopeIconLoaded = true
                                        }
                                    }
                                })
                    }
                }
    }

    /** Refresh the horoscope data if it wasn't fetched within the last day. */
    fun refresh() {
        // Only fetches when the stored time is older than a day or was reset to 0.
        observeLoadedState(false)
                .concatMap(Function<Boolean, Observable<HoroscopeInfos>> { fetchInfos() })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<HoroscopeInfos> { HoroscopeDataFetcher.onInfosLoaded(it) }, Consumer<Throwable> { throwable -> HoroscopeDataFetcher.reportLoadError(throwable) })
    }

    /**
     * Save the loading time of the success result.
     *
     * @param infos The successful result.
     */
    private fun onInfosLoaded(infos: HoroscopeInfos?) {
        if (infos == null) {
            reportLoadError(null)
        } else {
            // Only a non-null result stamps the time, which makes isFetchedToday true for the next
            // 24 hours.
            preference.setHoroscopeLoadingTime(System.currentTimeMillis())
        }
    }

    /**
     * Operation to perform when an error occurs during the loading process.
     *
     * @param throwable The origin error causing the load failed.
     */
    private fun reportLoadError(throwable: Throwable?) {
        if (throwable != null && DebugLog.debugEnabled) {
            DebugLog.logWithThrowable("HoroscopeDataFetcher", "onHoroscopeLoadingError", throwable)
        }
        // Resetting to 0 makes isFetchedToday false, so the next refresh fetches again.
        preference.setHoroscopeLoadingTime(0)
    }

    /**
     * Retrieving matches of a specific zodiac sign. If no matches could be
     * retrieved then an empty map will be emitted.
     *
     * @param key ID of the zodiac sign which to get matches for.
     * @return An observable emitting all the matches of the specific zodiac sign.
     */
    fun getZodiacMatchesByKey(key: String): Observable<LinkedHashMap<String, ZodiacSign>> {
        // Emits nothing unless data was fetched within the last day. Unlike getRatingsByKey, this
        // chain does not switch to the main thread.
        return observeLoadedState(true)
                .concatMap(FetchHoroscopes)
                .map(Function<HoroscopeInfos, LinkedHashMap<String, ZodiacSign>> { infos ->
                    val matchSigns = LinkedHashMap<String, ZodiacSign>()
                    val info = infos.getInfo(key)
                    if (null != info) {
                        val matches = info.matches
                        if (null != matches) {
                            // Each entry maps a score to a sign id, and the result is keyed by
                            // that score. Ids unknown to ZodiacSigns are skipped.
                            for ((score, signId) in matches) {
                                val sign = ZodiacSigns.getByKey(signId)
                                if (null != sign) {
                                    matchSigns[score] = sign
                                }
                            }
                        }
                    }
                    matchSigns
                })
    }

    /**
     * Retrieving ratings of a specific zodiac sign. If no ratings could be
     * retrieved then an empty map will be emitted.
     *
     * @param key ID of the zodiac sign which to get ratings for.
     * @return An observable emitting all the ratings of the specific zodiac sign.
     */
    fun getRatingsByKey(key: String): Observable<LinkedHashMap<String, Int>> {
        // Emits nothing unless data was fetched within the last day, then delivers on the main
        // thread.
        return observeLoadedState(true)
                .concatMap(RatingsFetcher)
                .map(Function<HoroscopeInfos, LinkedHashMap<String, Int>> { infos ->
                    val ratings = LinkedHashMap<String, Int>()
                    val info = infos.getInfo(key)
                    if (null != info) {
                        val infoRatings = info.ratings
                        if (null != infoRatings) {
                            for ((ratingKey, value) in infoRatings) {
                                ratings[ratingKey] = value
                            }
                        }
                    }
                    ratings
                })
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Calls fetchInfos anew for every value it receives, so each query goes through
     * api.fetchHoroscope again.
     */
    private object FetchHoroscopes : Function<Boolean, Observable<HoroscopeInfos>> {
        override fun apply(loaded: Boolean): Observable<HoroscopeInfos> {
            return fetchInfos()
        }
    }

    private object RatingsFetcher : Function<Boolean, Observable<HoroscopeInfos>> {
        override fun apply(loaded: Boolean): Observable<HoroscopeInfos> {
            return fetchInfos()
        }
    }
}
