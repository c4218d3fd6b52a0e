/*
 * Reads a time window from Bundle extras and returns it as a Range of two timestamps. An archive
 * day takes priority over explicit start and end dates, and an hour window parsed from the
 * "24_HOURS" string narrows that archive day. Each end that is set is passed through
 * RiaDateUtils.getTimeStamp, and any end left unset, including both ends when there is no bundle,
 * stays 0.
 */
package ru.belrolia.dynamics.util;

import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeStampsRange {

    public static Range parseTimeStampsRangeFromBundle(Context context, Bundle bundle) {
        long startTimeStamp = 0;
        long stopTimeStamp = 0;

        if (bundle != null){
            // Bundle.getLong returns 0 for missing keys, so 0 means "absent" for all three longs.
            long archiveTime = bundle.getLong("ARCHIVE");

            long startDateLong = bundle.getLong("DATE_START");
            long stopDateLong = bundle.getLong("DATE_END");
            String hour24 = bundle.getString("24_HOURS");

            int startHour = 0;
            int endHour = 0;

            // These hours are used only in the archive branch, and hour 0 counts as "not given".
            if (hour24 != null) {
                Date hoursStartDate = RiaDateUtils.parseStartDate(hour24);
                Date hoursEndDate = RiaDateUtils.parseStopDate(hour24);
                Calendar start = GregorianCalendar.getInstance();
                start.setTime(hoursStartDate);
                startHour = start.get(Calendar.HOUR_OF_DAY);
                Calendar end = GregorianCalendar.getInstance();
                end.setTime(hoursEndDate);
                endHour = end.get(Calendar.HOUR_OF_DAY);
            }

            Date dStart = null;
            Date dEnd = null;

            if (archiveTime != 0) {
                Date archiveDate = new Date();
                archiveDate.setTime(archiveTime);

                Calendar c = Calendar.getInstance();
                c.setTime(archiveDate);

                // Only the hour and minute are reset; the seconds and milliseconds of archiveTime
                // carry through to both ends.
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                if (startHour != 0) {
                    c.set(Calendar.HOUR_OF_DAY, startHour);
                }

                dStart = c.getTime();

                // Worked case: an archive day with hours 9 and 18 gives 09:00 to 18:00 that day,
                // while with no hour string it gives 00:00 to 00:00 of the next day.
                if (endHour == 0) {
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.add(Calendar.DATE, 1);
                } else {
                    c.set(Calendar.HOUR_OF_DAY, endHour);
                }

                dEnd = c.getTime();
            } else {
                // When only one date is given, the other end stays null and comes out as 0.
                if (startDateLong != 0 || stopDateLong != 0) {
                    Calendar calendar = Calendar.getInstance();

                    if (startDateLong != 0) {
                        Date startDate = new Date();
                        startDate.setTime(startDateLong);
                        calendar.setTime(startDate);

                        dStart = calendar.getTime();
                    }

                    if (stopDateLong != 0) {
                        Date stopDate = new Date();
                        stopDate.setTime(stopDateLong);
                        calendar.setTime(stopDate);
                        // The stop moment moves one day later so that the whole chosen stop day
                        // falls inside the range.
                        calendar.add(Calendar.DATE, 1);

                        dEnd = calendar.getTime();
                    }
                }
            }

            if (dEnd != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dEnd);

                // The Calendar round trip keeps the same millis; getTimeStamp then decides the
                // unit stored in the Range.
                stopTimeStamp = RiaDateUtils.getTimeStamp(calendar.getTime().getTime());
            }

            if (dStart != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dStart);

                startTimeStamp = RiaDateUtils.getTimeStamp(calendar.getTime().getTime());
            }
        }

        return new Range(startTimeStamp, stopTimeStamp);
    }

    /**
     * Holds the two bounds as public mutable fields, where 0 means that bound is not set.
     */
    public static class Range {
        public long startTimeStamp = 0;
        public long stopTimeStamp = 0;

        Range(long start, long stop) {
            this.startTimeStamp = start;
            this.stopTimeStamp = stop;
        }
    }
}
