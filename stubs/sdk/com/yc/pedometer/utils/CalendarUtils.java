/*
 * Stand-in for the wristband SDK's CalendarUtils: the date the SDK files records under, as
 * "yyyyMMdd", for today moved by the given number of days (0 is today, -1 yesterday).
 */
package com.yc.pedometer.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

    private CalendarUtils() {
    }

    public static String getCalendar(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }
}
