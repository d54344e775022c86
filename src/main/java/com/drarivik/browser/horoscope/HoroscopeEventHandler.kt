/*
 * Registers an anonymous listener on the controller's event bus when the handler is built and
 * routes each WebPageInfo event. When SearchEnginePromo.tryConsumeCardShow() returns true, the
 * promo is shown for the page URL. Otherwise a horoscope match query runs for that URL, but only
 * if HoroscopeManager allows the card.
 */
package com.drarivik.browser.horoscope

import com.drarivik.browser.MainController
import com.drarivik.browser.content.widget.promo.SearchEnginePromo
import com.drarivik.browser.events.WebPageInfo
import de.greenrobot.event.EventBus

/**
 * 将 WebPageInfo 事件转发：优先交给 SearchEnginePromo，否则交给 HoroscopeManager
 */
class HoroscopeEventHandler(mainController: MainController) {
    private val eventBus: EventBus = mainController.eventBus
    init {
        eventBus.register(object {
            @Suppress("unused")
            fun onEvent(webPageInfo: WebPageInfo) {
                // The promo check runs first, so one event leads to at most one of the two cards.
                if (!SearchEnginePromo.tryConsumeCardShow()) {
                    if (HoroscopeManager.shouldShowUrlMatchCard()){
                        HoroscopeManager.queryMatchForUrl(mainController, webPageInfo.url)
                    }
                } else {
                    SearchEnginePromo.showPromoForUrl(mainController, webPageInfo.url)
                }
            }
        })
    }
}
