/*
 * Formats an elapsed time given in milliseconds as hours, minutes and seconds for a running timer
 * display.
 */
package com.selletra.jksx.utils;

import java.util.Locale;

/**
 * 计时显示工具
 */
public class TimeUtil {

    /**
     * 毫秒数转成"HH:mm:ss"，如 3725000 -> "01:02:05"
     */
    public static String getFormatTime(long time) {
        long seconds = time / 1000;
        // Hours are not wrapped at 24 and can exceed two digits: 90000000 ms gives "25:00:00".
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }
}
