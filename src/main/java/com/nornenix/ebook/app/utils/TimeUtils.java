/*
 * Formats timestamps with SimpleDateFormat, builds relative "time ago" labels from timestamps
 * given as strings of seconds, and counts days between calendar dates. Each call creates its own
 * formatter.
 */
package com.nornenix.ebook.app.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static String getCurrentHourMinute() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date());
    }

    /**
     * Takes epoch milliseconds; formatSeconds takes seconds.
     */
    public static String formatTimestamp(long timestamp, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();
        date.setTime(timestamp);
        return sdf.format(date);
    }

    public static String formatSeconds(long seconds, String pattern) {
        Date date = new Date();
        date.setTime(seconds * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String getTimeAgo(String timestampSeconds) {
        String result = "";
        try {
            long seconds = Long.parseLong(timestampSeconds);
            long currentTime = System.currentTimeMillis();

            // Integer division truncates before the cast. For example, 90 minutes ago gives 1
            // hour, 30 hours ago gives the one-day label, and 72 hours or more gives the date.
            int hours = (int)(float)((currentTime - seconds * 1000L) / DateUtils.HOUR_IN_MILLIS);
            if (hours > 0) {
                result = hours < 24 ? hours + "小时前" :
                        (hours >= 24 && hours < 48 ? "1天前" :
                                (hours >= 48 && hours < 72 ? "2天前" :
                                        formatSeconds(seconds, "yyyy-MM-dd")));
            } else {
                // Under one hour, whole minutes are shown. Under a minute, or a future timestamp
                // (negative elapsed time), gives the "just now" label.
                int minutes = (int)(float)((currentTime - seconds * 1000L) / DateUtils.MINUTE_IN_MILLIS);
                result = minutes > 0 ? minutes + "分钟前" : "刚刚";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatTime(String timestampSeconds) {
        return getTimeAgo(timestampSeconds);
    }

    public static int daysBetween(Date startDate, Date endDate) {
        int days = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting and re-parsing drops the time of day, so 23:59 to 00:01 the next day
            // counts as 1 day.
            Date start = sdf.parse(sdf.format(startDate));
            Date end = sdf.parse(sdf.format(endDate));

            Calendar cal = Calendar.getInstance();
            cal.setTime(start);
            long startTime = cal.getTimeInMillis();
            cal.setTime(end);
            long endTime = cal.getTimeInMillis();

            // rounded, as a day that a clock change shortens to 23 hours still counts as one
            days = (int) Math.round((endTime - startTime) / 86400000.0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Both arguments are epoch milliseconds.
     */
    public static int daysBetween(long startTime, long endTime) {
        return daysBetween(new Date(startTime), new Date(endTime));
    }
}
