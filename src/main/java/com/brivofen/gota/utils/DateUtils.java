package com.brivofen.gota.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time and number formatting for display.
 */
public class DateUtils {
    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 1234567 gives "1,234,567".
     */
    public static String getCommaSeperatedNumber(long number) {
        return String.format(Locale.US, "%,d", number);
    }

    /**
     * 250000 gives "250K", 5000000 "5M", 1500000 "1.5M".
     */
    public static String getShortNumber(long number) {
        if (number >= 1000000000L) {
            return trim(number / 1000000000d) + "B";
        } else if (number >= 1000000L) {
            return trim(number / 1000000d) + "M";
        } else if (number >= 1000L) {
            return trim(number / 1000d) + "K";
        }
        return String.valueOf(number);
    }

    private static String trim(double value) {
        String text = String.format(Locale.US, "%.1f", value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /**
     * A duration or a time left as "hh:mm:ss", with the days in front when there are any
     * ("2d 03:04:05"). Time already past shows "00:00:00".
     */
    public static String getBuildTimeString(long ms) {
        ms = Math.max(0, ms);
        long days = ms / DAY;
        String time = getCountDownString(ms % DAY);
        return days > 0 ? days + "d " + time : time;
    }

    /**
     * Time left as "hh:mm:ss" (hours may pass 24). Time already past shows "00:00:00".
     */
    public static String getCountDownString(long ms) {
        ms = Math.max(0, ms);
        return String.format(Locale.US, "%02d:%02d:%02d", ms / HOUR, (ms % HOUR) / MINUTE, (ms % MINUTE) / SECOND);
    }

    /**
     * Time left in days, hours and minutes: "3d 04h 05m".
     */
    public static String getTimeStringLongerThenDay(long ms) {
        ms = Math.max(0, ms);
        return String.format(Locale.US, "%dd %02dh %02dm", ms / DAY, (ms % DAY) / HOUR, (ms % HOUR) / MINUTE);
    }

    public static String getMessageDate(long time) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(time));
    }

    public static String getCreationDate(long time) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(time));
    }
}
