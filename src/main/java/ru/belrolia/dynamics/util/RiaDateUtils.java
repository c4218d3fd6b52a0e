/*
 * Converts between server seconds, millisecond times and Date, parses the two ends of an "HH:mm -
 * HH:mm" range, and formats Dates with fixed patterns.
 */
package ru.belrolia.dynamics.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Server times are unix seconds; dates are formatted in the default locale set by LocaleHelper.
 */
public class RiaDateUtils {

    public static Date getDateFromTimeStamp(long timeStamp) {
        // Multiplies as long, so an int stamp cannot overflow: 90 seconds gives 90000 ms.
        return new Date(timeStamp * 1000L);
    }

    public static long getTimeStamp(long millis) {
        // Truncates: 1999 ms gives 1.
        return millis / 1000L;
    }

    public static long getTodayTime() {
        return System.currentTimeMillis();
    }

    /**
     * Reads one side of "HH:mm - HH:mm"; an unreadable range gives now.
     */
    private static Date parseRangeDate(String range, int index) {
        try {
            // "09:30 - 18:00" splits on "-" into "09:30 " and " 18:00"; index 1 gives 18:00 on the
            // epoch day, since only time fields are parsed.
            return new SimpleDateFormat("HH:mm").parse(range.split("-")[index].trim());
        } catch (Exception e) {
            return new Date();
        }
    }

    public static Date parseStartDate(String range) {
        return parseRangeDate(range, 0);
    }

    public static Date parseStopDate(String range) {
        return parseRangeDate(range, 1);
    }

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat per call, in the default Locale and time zone.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatFilterTime(Date date) {
        return format("dd.MM.yyyy", date);
    }

    public static String formatDateTime(Date date) {
        return format("dd.MM.yyyy, HH:mm", date);
    }

    public static String formatDateTime(int timeStamp) {
        return formatDateTime(getDateFromTimeStamp(timeStamp));
    }

    public static String formatTime(Date date) {
        return format("HH:mm", date);
    }

    public static String FormatHeaderTimeForScheduleOrCompetition(Date date) {
        return format("d MMMM yyyy", date);
    }

    public static String formatTimeShare(Date date) {
        return format("dd.MM.yyyy HH:mm", date);
    }
}
