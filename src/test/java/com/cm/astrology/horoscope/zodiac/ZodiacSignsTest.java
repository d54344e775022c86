package com.cm.astrology.horoscope.zodiac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZodiacSignsTest {

    @Test
    public void signsAreFoundByKeyIgnoringCase() {
        assertEquals(ZodiacSign.SCORPIO, ZodiacSigns.getByKey("Scorpio"));
        assertEquals("scorpio", ZodiacSign.SCORPIO.getKey());
        assertNull(ZodiacSigns.getByKey("ophiuchus"));
    }

    @Test
    public void indexesGoRoundTheZodiac() {
        assertEquals(ZodiacSign.ARIES, ZodiacSigns.getSignByIndex(0));
        assertEquals(ZodiacSign.TAURUS, ZodiacSigns.getSignByIndex(13));
        assertNull(ZodiacSigns.getSignByIndex(-1));
        assertEquals(12, ZodiacSigns.getAll().size());
    }
}
