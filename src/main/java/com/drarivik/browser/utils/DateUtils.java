/*
 * Formats a timestamp with a caller-given SimpleDateFormat pattern, and compares two timestamps by
 * year and day of year in the default time zone.
 */
package com.drarivik.browser.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String formatTime(long seconds, String format) {
        SimpleDateFormat f = new SimpleDateFormat(format);
        // Date takes milliseconds since the epoch, so the argument is read as milliseconds and a
        // count in seconds must be multiplied by 1000 first.
        Date date = new Date(seconds);
        return f.format(date);
    }
    
    public static boolean isSameDay(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        int year1 = calendar1.get(Calendar.YEAR);
        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
        
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        int year2 = calendar2.get(Calendar.YEAR);
        int day2 = calendar2.get(Calendar.DAY_OF_YEAR);
        
        return year1 == year2 && day1 == day2;        
    }
}
