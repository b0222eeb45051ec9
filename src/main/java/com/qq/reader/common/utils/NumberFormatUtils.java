/*
 * Formats counts and time text for display; times are passed on to TimeFormatUtils.
 */
package com.qq.reader.common.utils;

/** Counts and numeric values as the app shows them. */
public class NumberFormatUtils {
    /** A count: as it is under 10000, else in units of 万 with one decimal ("1.2万", "35万"). */
    public static String formatCount(long count) {
        if (count < 10000L) {
            return String.valueOf(count);
        }
        // Truncates rather than rounds: 12345 gives tenth 12 and so "1.2万"; 350000 gives 350,
        // whose zero tenth is dropped to "35万".
        long tenth = count / 1000L;
        if (tenth % 10 == 0) {
            return tenth / 10 + "万";
        }
        return tenth / 10 + "." + tenth % 10 + "万";
    }

    /** A time given as text (milliseconds) as formatTime shows it; null when it is no number. */
    public static String formatTime(String time) {
        // Null text and non-numeric text both throw a runtime exception here and give null.
        try {
            return TimeFormatUtils.formatTime(Long.parseLong(time.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
