/*
 * Renders a Google native ad into a container for one of the AdScene placements. render picks a
 * layout by scene (and, for HOME, by screen orientation), inflates it as a UnifiedNativeAdView,
 * registers its asset views, binds the ad's icon and text, and for HOME in night mode dims the
 * media and icon and recolours the text. It then swaps the new view into the container. The object
 * keeps no state of its own between calls.
 */
package com.cmcm.ad

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.drarivik.browser.model.impl.SettingsModel
import com.drarivik.browser.style.HomeViewStyle
import com.telbenex.cc.R

object NativeAdRenderer {
    /**
     * Clears vg before building the view, so an exception thrown anywhere later is dropped by the
     * empty catch and leaves vg with no children.
     */
    fun render(scene: AdScene, ad: UnifiedNativeAd, vg: ViewGroup) {
        val layoutResId = when (scene) {
            AdScene.SPLASH -> R.layout.t
            AdScene.HOME -> {
                // Only ORIENTATION_PORTRAIT picks the portrait layout; landscape and undefined
                // orientations both fall to the else branch.
                when (vg.resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> R.layout.s
                    else -> R.layout.r
                }
            }
            AdScene.BOTTOM -> R.layout.q
        }
        try {
            vg.removeAllViews()
            val adView: UnifiedNativeAdView =
                LayoutInflater.from(vg.context).inflate(layoutResId, null) as UnifiedNativeAdView
            // Asset views are registered on the ad view before setNativeAd, which reads these
            // properties.
            adView.mediaView = adView.findViewById(R.id.cb)
            adView.headlineView = adView.findViewById(R.id.c_)
            adView.bodyView = adView.findViewById(R.id.c9)
            adView.callToActionView = adView.findViewById(R.id.ca)
            adView.iconView = adView.findViewById(R.id.c8)
            // The icon is hidden both when the ad has no icon and when the icon has no drawable,
            // so an empty ImageView is never shown.
            if (ad.icon != null) {
                val iconView = adView.iconView
                if (iconView != null && ad.icon.drawable != null) {
                    (iconView as ImageView).setImageDrawable(ad.icon.drawable)
                } else {
                    iconView?.visibility = View.GONE
                }
            } else {
                adView.iconView?.visibility = View.GONE
            }
            adView.setNativeAd(ad)
            val headlineView = adView.headlineView
            if (headlineView != null) {
                (headlineView as TextView).text = ad.headline
            }
            val bodyView = adView.bodyView
            if (bodyView != null) {
                (bodyView as TextView).text = ad.body
            }
            val callToActionView = adView.callToActionView
            if (callToActionView != null) {
                (callToActionView as TextView).text = ad.callToAction
            }
            // Night-mode styling applies to HOME only; SPLASH and BOTTOM keep the layout's own
            // colours.
            if (scene == AdScene.HOME) {
                val settingsModel = SettingsModel.getInstance()
                // The !! throws if no SettingsModel instance exists; the catch below then swallows
                // it, and vg stays empty because nothing has been added yet.
                val mShouldBeNightMode = settingsModel!!.isNightMode
                // style flag: 256 in night mode, 0 otherwise
                val mStyleFlag = if (mShouldBeNightMode) 256 else 0
                // In night mode the media and icon are drawn at 70% opacity, and the headline,
                // body and button text all take the colour looked up with index 26.
                if (mShouldBeNightMode) {
                    val mediaView = adView.mediaView
                    mediaView?.alpha = 0.7f
                    val iconView = adView.iconView
                    iconView?.alpha = 0.7f
                    val headlineView = adView.headlineView
                    headlineView?.let {
                        (headlineView as TextView).setTextColor(vg.resources.getColor(HomeViewStyle.getResource(mStyleFlag, 26)))
                    }
                    val bodyView = adView.bodyView
                    bodyView?.let {
                        (bodyView as TextView).setTextColor(vg.resources.getColor(HomeViewStyle.getResource(mStyleFlag, 26)))
                    }
                    val callToActionView = adView.callToActionView
                    callToActionView?.let {
                        (callToActionView as TextView).setTextColor(vg.resources.getColor(HomeViewStyle.getResource(mStyleFlag, 26)))
                        // The button background uses index 25, so the button differs from its own
                        // text colour, which uses index 26.
                        callToActionView.setBackgroundColor(vg.resources.getColor(HomeViewStyle.getResource(mStyleFlag, 25)))
                    }
                }
            }
            // The ad view is added only after every binding step succeeds, so vg never holds a
            // half-styled ad.
            vg.addView(adView)
        } catch (e: Exception) {
        }

    }
}
