package com.cm.astrology.horoscope.zodiac;

import java.util.Locale;

/**
 * The twelve signs, in zodiac order. The key is the lower-case name the horoscope data uses.
 */
public enum ZodiacSign {
    ARIES("Aries"),
    TAURUS("Taurus"),
    GEMINI("Gemini"),
    CANCER("Cancer"),
    LEO("Leo"),
    VIRGO("Virgo"),
    LIBRA("Libra"),
    SCORPIO("Scorpio"),
    SAGITTARIUS("Sagittarius"),
    CAPRICORN("Capricorn"),
    AQUARIUS("Aquarius"),
    PISCES("Pisces");

    private final String displayName;

    ZodiacSign(String displayName) {
        this.displayName = displayName;
    }

    public String getKey() {
        return name().toLowerCase(Locale.US);
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The sign's icon, shipped in the assets. */
    public String getIconUrl() {
        return "file:///android_asset/zodiac/" + getKey() + ".png";
    }
}
