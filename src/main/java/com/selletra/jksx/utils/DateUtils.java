/*
 * Static date helpers for the date picker: getCurrentDate formats today's date, and getYMDArray
 * splits a date string into integer year, month and day.
 */
package com.selletra.jksx.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 日期工具（日期选择框用）
 */
public class DateUtils {

    /**
     * 今天的日期，格式yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDate() {
        // Formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * 把"2016-05-03"这样的日期按分隔符拆成{年, 月, 日}，月从1开始
     *
     * @return 年月日数组；日期为空或格式不对时返回null
     */
    public static int[] getYMDArray(String date, String separator) {
        if (date == null || separator == null) {
            return null;
        }
        // Pattern.quote makes separators such as "." split literally: "2016.05.03" with "." gives
        // {2016, 5, 3}.
        String[] parts = date.trim().split(Pattern.quote(separator));
        // Parts beyond the third are ignored; fewer than three give null.
        if (parts.length < 3) {
            return null;
        }
        int[] ymd = new int[3];
        try {
            for (int i = 0; i < 3; i++) {
                // Each part is trimmed and parsed, so "05" becomes 5 and any non-numeric part
                // gives null.
                ymd[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return ymd;
    }
}
