/*
 * Formats dates with caller-given patterns and computes midnight of today, of yesterday and of a
 * month's first day, all in the device's default time zone and locale.
 */
package com.ixvoro.fstorenew.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and day/month boundaries, in the device's time zone.
 */
public class DateUtils {

    public static final String dateFormat = "yyyy-MM-dd";
    public static final String DATE_FORMAT = dateFormat;
    public static final String dateMinuteFormat = "yyyy-MM-dd HH:mm";
    public static final String fullDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    public static final String shortDateTimeFormat = "MM-dd HH:mm";
    public static final String dotDateFormat = "yyyy.MM.dd";
    public static final String chineseYearMonthFormat = "yyyy年MM月";

    /**
     * A new SimpleDateFormat per call, since that class keeps internal state and is not
     * thread-safe.
     */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatMillis(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    /**
     * Midnight at the start of today.
     */
    public static long getStartOfToday() {
        // Example: a call at 15:42:10.500 returns the same day at 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getTodayZeroPointTimestamps() {
        return getStartOfToday();
    }

    public static long getStartOfYesterday() {
        Calendar calendar = Calendar.getInstance();
        // Steps back one calendar day from today's midnight rather than subtracting 24 hours, so
        // across a daylight-saving change, where a day has 23 or 25 hours, it still lands on
        // midnight.
        calendar.setTimeInMillis(getStartOfToday());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight at the first day of the month holding millis.
     */
    public static long getStartOfMonth(long millis) {
        // Example: millis at 09:30 on the 17th gives the 1st of that month at 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
