/*
 * A custom layout card that shows the best love and career matches for one zodiac sign and
 * promotes an app's market listing. onFinishInflate binds the child views and installs the click
 * handlers, so setResult can only run after inflation. setResult fills the text and icons and
 * stores the optional keyword match. That stored match later picks the market referrer and the
 * report module id. Both the card click and the close click set HoroscopeManager's persisted click
 * flag, which makes HoroscopeManager stop offering any further horoscope card.
 */
package com.drarivik.browser.horoscope

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cm.astrology.horoscope.zodiac.ZodiacSigns
import com.cmcm.cmadsdk.utils.DeviceUtils
import com.drarivik.browser.horoscope.HoroscopeManager.KeywordMatchResult
import com.drarivik.browser.report.PromotionReport
import com.telbenex.cc.R

class HoroscopeBestMatchCard @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    var test: String? = null

    private lateinit var title: TextView
    private lateinit var loveIcon: ImageView
    private lateinit var loveZodiac: TextView
    private lateinit var careerIcon: ImageView
    private lateinit var careerZodiac: TextView
    private lateinit var close: View
    private lateinit var moreButton: TextView

    /**
     * Null means the card shows the daily best match; non-null means a keyword match. This one
     * value decides the referrer on click and the module id in reportEvent.
     */
    private var matchResult : KeywordMatchResult? = null

    /**
     * Stays null until setOnDismissListener is called, in which case closing only hides the view.
     */
    private var dismissListener: (() -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The `!!` makes a missing child in the inflated layout fail here rather than at first
        // use. The lateinit fields are valid only after this method runs.
        title = findViewById<TextView>(R.id.da)!!
        loveIcon = findViewById<ImageView>(R.id.d6)!!
        loveZodiac = findViewById<TextView>(R.id.d8)!!
        careerIcon = findViewById<ImageView>(R.id.d1)!!
        careerZodiac = findViewById<TextView>(R.id.d3)!!
        close = findViewById<View>(R.id.d5)!!
        moreButton = findViewById<TextView>(R.id.d9)!!

        setOnClickListener {
            // Once this persisted flag is set, HoroscopeManager.isMatchEnabled returns false, so
            // no horoscope card of any kind is offered again.
            HoroscopeManager.hasClickHoroscopeCard = true

            DeviceUtils.startActivitySafely(context, DeviceUtils.buildMarketIntentWithReferrer(
                    context,
                    HoroscopeManager.packageName,
                    if(matchResult == null) HoroscopeManager.reffer_daily_best_match_card else HoroscopeManager.reffer_search_best_match_card
            ))

            // Event 2 is sent for a card click, 3 for closing, and 1 each time setResult fills the
            // card.
            reportEvent(2)
        }

        close.setOnClickListener {
            // Only this view is hidden; a parent that must also react relies on dismissListener.
            visibility = GONE
            dismissListener?.invoke()

            HoroscopeManager.hasClickHoroscopeCard = true

            reportEvent(3)
        }
    }

    fun setResult(horosopeMatchResult: HoroscopeMatchResult, keywordMatch: KeywordMatchResult?) {
        this.matchResult = keywordMatch

        val context = context
        // If ZodiacSigns has no entry for the key, the raw key is shown as the sign name.
        val zodiac = ZodiacSigns.getByKey(horosopeMatchResult.zodiacName)?.displayName ?: horosopeMatchResult.zodiacName
        title.text = context.getString(R.string.dz, zodiac)

        loveZodiac.text = horosopeMatchResult.lovePair.displayName
        careerZodiac.text = horosopeMatchResult.careerPair.displayName

        // The same drawable serves as placeholder while loading and as the image when loading
        // fails, so the icon slot is never left empty.
        with(Glide.with(context).load(horosopeMatchResult.lovePair.iconUrl)
                .apply(RequestOptions().placeholder(R.drawable.he).error(R.drawable.he))) {
            into(loveIcon)
        }

        with(Glide.with(context).load(horosopeMatchResult.careerPair.iconUrl)
                .apply(RequestOptions().placeholder(R.drawable.he).error(R.drawable.he))) {
            into(careerIcon)
        }

        // Each call counts as a new show, so filling the same card twice reports two show events.
        reportEvent(1)
    }

    private fun reportEvent(eventType: Byte) {
        // module id: 6 for a keyword-matched card, 7 for the daily card
        PromotionReport.reportPromotionEvent(
                (if(this.matchResult != null) 6 else 7).toByte(),
                eventType,
                matchResult?.raw ?: "",
                matchResult?.keyword ?: "")
    }

    fun setOnDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }
}
