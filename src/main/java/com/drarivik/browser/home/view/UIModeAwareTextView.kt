/*
 * Recolors its text when a Boolean arrives on the secondary notification channel: true picks the
 * same style color the top-site adapter uses when isNightMode is set, and false picks the other
 * one. The view subscribes when it is attached to a window and unsubscribes when detached, so only
 * attached views receive updates. Until the first notification arrives, it keeps whatever color it
 * was inflated with.
 */
package com.drarivik.browser.home.view

import android.content.Context
import android.util.AttributeSet
import com.drarivik.browser.KApplication
import com.drarivik.browser.service.NotificationService
import com.drarivik.browser.style.HomeViewStyle
import com.drarivik.browser.view.TypefacedTextView

class UIModeAwareTextView : TypefacedTextView, NotificationService.Listener {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs,
        defStyle)

    /**
     * Removing the listener on detach stops the service from holding this view after it leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NotificationService.getInstance()
            .removeListener(NotificationService.CHANNEL_SECONDARY, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        NotificationService.getInstance()
            .addListener(NotificationService.CHANNEL_SECONDARY, this)
    }

    override fun notify(what: Int, value: Any?, extra: Any?) {
        if (what == NotificationService.CHANNEL_SECONDARY) {
            // The value must be a Boolean; null or any other type makes the cast throw.
            if (value as Boolean) {
                setTextColor(
                    KApplication.getInstance().resources.getColor(
                        HomeViewStyle.getResource(
                            256, 6
                        )
                    )
                )
            } else {
                setTextColor(KApplication.getInstance().resources.getColor(
                    HomeViewStyle.getResource(
                        0, 6
                    )
                ))
            }
        }
    }
}
