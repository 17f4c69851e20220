/*
 * Caldroid calendar that gives each month grid the app's CalendarDatesAdapter and builds
 * one-letter Russian weekday headers. The headers start at the configured startDayOfWeek and run
 * for seven days.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.annotation.SuppressLint;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.lorrolix.eyoilandgas.ui.adapters.CalendarDatesAdapter;

public class CalendarFragment extends CaldroidFragment{

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Passes the fragment's caldroid data and extraData straight to the adapter for the
        // requested month and year.
        return new CalendarDatesAdapter(this.getActivity(), month, year,
                this.getCaldroidData(), this.extraData);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected ArrayList<String> getDaysOfWeek() {
        ArrayList<String> list = new ArrayList<String>();
        // "EEEEE" with the ru locale formats the weekday, and only its first letter is kept below.
        SimpleDateFormat format = new SimpleDateFormat("EEEEE", new Locale(
                "ru"));

        // Get header start with sunday first
        DateTime dateTime = new DateTime(2013, 2, 17, 0, 0,
                0, 0);
        // Moves the fixed Sunday start by startDayOfWeek - SUNDAY days, so the header begins on
        // the configured first day of the week.
        dateTime = dateTime.plusDays(startDayOfWeek - SUNDAY);

        for (int i = 0; i < 7; i++) {
            // Takes the first character and uppercases it, giving a single capital letter for each
            // of the seven days.
            String dayOfWeek = format.format(
                    CalendarHelper.convertDateTimeToDate(dateTime))
                    .substring(0, 1).toUpperCase();
            list.add(dayOfWeek);
            dateTime = dateTime.plusDays(1);
        }
        return list;
    }

}
