package com.drarivik.browser.theme;

import com.telbenex.cc.R;

/**
 * Colours of the news views by day and by night. The style is 0 by day and 0x100 at night; the
 * kind picks the part: 0 title, 1 read title, 2 divider, 3 background, 4 secondary text, 5 the
 * "more" row, 6 button background, 7 text on a button or empty view.
 */
public class ThemeResources {
    public static final int NIGHT = 0x100;

    private static final int[] DAY_COLORS = {
            R.color.news_title_day, R.color.news_title_read_day, R.color.news_divider_day,
            R.color.news_background_day, R.color.news_secondary_day, R.color.news_more_day,
            R.color.news_button_day, R.color.news_button_text_day,
    };

    private static final int[] NIGHT_COLORS = {
            R.color.news_title_night, R.color.news_title_read_night, R.color.news_divider_night,
            R.color.news_background_night, R.color.news_secondary_night, R.color.news_more_night,
            R.color.news_button_night, R.color.news_button_text_night,
    };

    public static int getResId(int style, int kind) {
        int[] colors = (style & NIGHT) != 0 ? NIGHT_COLORS : DAY_COLORS;
        return colors[kind];
    }
}
