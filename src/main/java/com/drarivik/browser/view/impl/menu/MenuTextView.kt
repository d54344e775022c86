/*
 * Menu label whose text colour follows a Boolean pushed on NotificationService's secondary
 * channel. When attached, it picks its colour from SettingsModel's night or incognito flags and
 * then subscribes. It unsubscribes when detached, so updates only arrive while the view is in a
 * window.
 */
package com.drarivik.browser.view.impl.menu

import android.content.Context
import android.util.AttributeSet
import com.drarivik.browser.KApplication
import com.drarivik.browser.model.impl.SettingsModel
import com.drarivik.browser.service.NotificationService
import com.drarivik.browser.style.KMenuStyle
import com.drarivik.browser.view.TypefacedTextView

class MenuTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TypefacedTextView(context, attrs, defStyleAttr), NotificationService.Listener {

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NotificationService.getInstance().removeListener(NotificationService.CHANNEL_SECONDARY, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (SettingsModel.getInstance().isNightMode || SettingsModel.getInstance().isIncognitoMode) {
            setTextColor(KApplication.getInstance().resources.getColor(KMenuStyle.getResource(256, 2)))
        } else {
            setTextColor(KApplication.getInstance().resources.getColor(KMenuStyle.getResource(0, 2)))
        }
        // The colour is set before subscribing, so a later notification overrides the colour
        // chosen from settings.
        NotificationService.getInstance().addListener(NotificationService.CHANNEL_SECONDARY, this)
    }

    override fun notify(channel: Int, value: Any?, extra: Any?) {
        if (channel == NotificationService.CHANNEL_SECONDARY) {
            // The value is cast without a check: true picks the 256 resource, as night or
            // incognito does on attach, and a null or non-Boolean value throws.
            if (value as Boolean) {
                setTextColor(KApplication.getInstance().resources.getColor(KMenuStyle.getResource(256, 2)))
            } else {
                setTextColor(KApplication.getInstance().resources.getColor(KMenuStyle.getResource(0, 2)))
            }
        }
    }
}
