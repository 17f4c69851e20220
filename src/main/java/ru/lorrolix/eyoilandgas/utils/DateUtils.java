/*
 * Turns a timestamp into "today", "yesterday" or a day-month-year string, comparing calendar days
 * in the device's current UTC offset.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.content.Context;
import android.text.format.Time;

import java.text.SimpleDateFormat;

import ru.lorrolix.eyoilandgas.R;

public class DateUtils {

    public static String getDayName(Context context, long timeInMillis) {
        Time time = new Time();
        time.setToNow();

        // Julian day numbers count whole local days, so 23:59 yesterday and 00:01 today differ by
        // one; future dates get the formatted string.
        int dateJulianDay = Time.getJulianDay(timeInMillis, time.gmtoff);
        int todayJulianDay = Time.getJulianDay(System.currentTimeMillis(), time.gmtoff);

        if (dateJulianDay == todayJulianDay) {
            return context.getString(R.string.today);
        } else if (dateJulianDay == todayJulianDay - 1) {
            return context.getString(R.string.yesterday);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
            return format.format(timeInMillis);
        }
    }
}
