/*
 * Turns a period name into DAY, WEEK or MONTH and applies that period to date4j dates: formatting,
 * stepping back or forward, listing dates across a range and deciding when two dates count as the
 * same. getDatesRange steps with getNextDate and stops through isDatesEqual.
 */
package ru.lorrolix.eyoilandgas.data;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import ru.lorrolix.eyoilandgas.utils.Log;

public enum UpdateInterval {
    DAY, WEEK, MONTH;

    /**
     * Matches names case-insensitively, so "week" gives WEEK; null or an unknown name is logged
     * and yields DAY.
     */
    public static UpdateInterval fromString(String interval) {
        for (UpdateInterval intval : UpdateInterval.values()) {
            if (intval.toString().equalsIgnoreCase(interval))
                return intval;
        }
        Log.w("EY", "Unknown update interval: " + interval);
        return DAY;
    }

    /**
     * Day is unpadded and month padded to two digits: day 5 of month 3 gives "5.03." and then the
     * year, while MONTH gives "03." and then the year.
     */
    public String dateToString(DateTime dateTime) {
        switch (this) {
            case DAY:
                return dateTime.getDay() + "." + String.format("%02d", dateTime.getMonth())
                        + "." + dateTime.getYear();
            case WEEK:
                return dateTime.getDay() + "." + String.format("%02d", dateTime.getMonth())
                        + "." + dateTime.getYear();
            case MONTH:
                return String.format("%02d", dateTime.getMonth())
                        + "." + dateTime.getYear();
        }
        throw new RuntimeException();
    }

    public DateTime getPreviousDate(DateTime dateTime) {
        switch (this) {
            case DAY:
                return dateTime.minusDays(1);
            case WEEK:
                return dateTime.minusDays(7);
            case MONTH:
                // LastDay clamps an overflowing day, so the 31st moved one month into a 30-day
                // month becomes the 30th; getNextDate does the same.
                return dateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        }
        throw new RuntimeException();
    }

    public DateTime getNextDate(DateTime dateTime) {
        switch (this) {
            case DAY:
                return dateTime.plusDays(1);
            case WEEK:
                return dateTime.plusDays(7);
            case MONTH:
                return dateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        }
        throw new RuntimeException();
    }

    /**
     * Always starts with fromDate and ends with toDate; if toDate is not after fromDate, those two
     * are the whole list. For WEEK from day 1 to day 15 of one month, day 8 is added, day 15 is
     * within 3 days of toDate so the loop stops, giving days 1, 8 and 15.
     */
    public List<DateTime> getDatesRange(DateTime fromDate, DateTime toDate) {
        List<DateTime> dates = new ArrayList<>();
        dates.add(fromDate);
        if (toDate.gt(fromDate) && !isDatesEqual(fromDate, toDate)) {
            while ((fromDate = getNextDate(fromDate)) != null && toDate.gteq(fromDate) &&!isDatesEqual(fromDate, toDate))
                dates.add(fromDate);
        }
        dates.add(toDate);
        return dates;
    }

    /**
     * DAY needs the same calendar day; WEEK and MONTH count dates as equal when fewer than 3 or 15
     * days run from date1 to date2.
     */
    public boolean isDatesEqual(DateTime date1, DateTime date2) {
        switch (this) {
            case DAY:
                return date1.isSameDayAs(date2);
            case WEEK:
                return date1.numDaysFrom(date2) < 3;
            case MONTH:
                return date1.numDaysFrom(date2) < 15;
        }
        throw new RuntimeException();
    }
}
