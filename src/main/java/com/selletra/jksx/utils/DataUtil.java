/*
 * Static helpers that format numbers and dates for display. formatDouble rounds through
 * BigDecimal, getWeek maps a date prefix to a Chinese weekday name, and timeLogic hands
 * relative-time text off to MessageAdapter.
 */
package com.selletra.jksx.utils;

import android.annotation.SuppressLint;

import com.selletra.jksx.adapter.MessageAdapter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 数字与日期的格式化工具
 */
public class DataUtil {

    /**
     * Sunday comes first because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 保留scale位小数，四舍五入（HALF_UP），如 formatDouble(2.345, 2) = 2.35
     */
    public static double formatDouble(double d, int scale) {
        // BigDecimal.valueOf throws NumberFormatException for NaN and infinities, so these are
        // returned unchanged.
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return d;
        }
        // valueOf goes through Double.toString, so 2.345 stays exactly 2.345 rather than its
        // binary expansion 2.34499…, and HALF_UP then gives 2.35.
        return BigDecimal.valueOf(d).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 取日期是星期几，如"星期一"
     *
     * @param time 以yyyy-MM-dd开头的时间字符串（如"2015-08-20 10:21:04"或"2015-08-20T10:21:04"）
     * @return 星期几；无法解析时返回空字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String getWeek(String time) {
        if (time == null || time.length() < 10) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Non-lenient parsing rejects dates such as 2015-02-30 instead of rolling them into March.
        format.setLenient(false);
        Date date;
        try {
            // Only the first ten characters are parsed, so any time part and separator after the
            // date are ignored.
            date = format.parse(time.substring(0, 10));
        } catch (ParseException e) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 时间相对当前的描述（"刚刚"、"3小时前"、"昨天"……），time格式为yyyy-MM-dd HH:mm:ss
     */
    public static String timeLogic(String time) {
        return MessageAdapter.timeLogic(time);
    }
}
