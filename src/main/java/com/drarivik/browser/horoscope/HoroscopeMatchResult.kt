package com.drarivik.browser.horoscope

import com.cm.astrology.horoscope.zodiac.ZodiacSign

/**
 * 星座匹配结果
 */
data class HoroscopeMatchResult(
    val zodiacName: String,        // 星座名称
    val lovePair: ZodiacSign,      // 感情匹配星座
    val careerPair: ZodiacSign     // 事业匹配星座
)
