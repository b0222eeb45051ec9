/*
 * Turns epoch-millisecond times into the app's display strings. format applies any pattern in the
 * Chinese locale, and formatDate fixes that pattern to the day. formatTime picks a relative phrase
 * for recent times and falls back to those two for older ones.
 */
package com.qq.reader.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Times as the app shows them. All times are in milliseconds since 1970. */
public class TimeFormatUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String format(String pattern, long time) {
        // A new SimpleDateFormat is made on each call, so calls on different threads share no
        // formatter; it uses the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** The day, e.g. "2026-12-14". */
    public static String formatDate(long time) {
        return format(DATE_FORMAT, time);
    }

    /**
     * How long ago: "刚刚" under a minute, "N分钟前" under an hour, "N小时前" under a day, then the
     * month and day ("12-14") within this year, else the full date.
     */
    public static String formatTime(long time) {
        long now = System.currentTimeMillis();
        // A time later than now gives a negative diff, so it counts as "刚刚".
        long diff = now - time;
        if (diff < 60_000L) {
            return "刚刚";
        }
        if (diff < 3_600_000L) {
            // Division truncates: a diff of 150,000 ms gives 150,000 / 60,000 = 2, so "2分钟前".
            return diff / 60_000L + "分钟前";
        }
        if (diff < 86_400_000L) {
            return diff / 3_600_000L + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        // Years are compared in the default zone, so a time two days back that falls across New
        // Year shows the full date.
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return format("MM-dd", time);
        }
        return formatDate(time);
    }
}
