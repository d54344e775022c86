package com.cm.astrology.horoscope.zodiac;

import java.util.Arrays;
import java.util.List;

/**
 * Looks the signs up by key or by position.
 */
public final class ZodiacSigns {

    private ZodiacSigns() {
    }

    public static List<ZodiacSign> getAll() {
        return Arrays.asList(ZodiacSign.values());
    }

    /** The sign with that key, ignoring case; null for an unknown key. */
    public static ZodiacSign getByKey(String key) {
        if (key != null) {
            for (ZodiacSign sign : ZodiacSign.values()) {
                if (sign.getKey().equalsIgnoreCase(key)) {
                    return sign;
                }
            }
        }
        return null;
    }

    /** The sign at that position, counted round the zodiac; null for a negative index. */
    public static ZodiacSign getSignByIndex(int index) {
        if (index < 0) {
            return null;
        }
        ZodiacSign[] signs = ZodiacSign.values();
        return signs[index % signs.length];
    }
}
