package ru.lorrolix.eyoilandgas.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * An event with its start and finish. isOpened is kept locally: whether the user has opened it.
 */
public class Event {
    public Long _id;
    public String title;
    public String description;
    public String locationShort;
    public String locationFull;
    public String url;
    public Date dateStart;
    public Date dateFinish;
    public boolean isOpened;

    public Event() {
    }

    /**
     * True when the event finishes on a later calendar day than it starts.
     */
    public boolean isLongerThanDay() {
        Calendar start = Calendar.getInstance();
        start.setTime(dateStart);
        Calendar finish = Calendar.getInstance();
        finish.setTime(dateFinish);
        return start.get(Calendar.YEAR) != finish.get(Calendar.YEAR)
                || start.get(Calendar.DAY_OF_YEAR) != finish.get(Calendar.DAY_OF_YEAR);
    }

    public String getStartDay() {
        return format("d", dateStart);
    }

    public String getEndDay() {
        return format("d", dateFinish);
    }

    public String getStartMonth() {
        return format("MMM", dateStart).toUpperCase();
    }

    public String getEndMonth() {
        return format("MMM", dateFinish).toUpperCase();
    }

    /**
     * "1 June 2019, 10:00 - 18:00" for a one-day event, "1 June 2019 - 2 June 2019" otherwise.
     */
    public String getDetailedDateInterval() {
        if (isLongerThanDay())
            return format("d MMMM yyyy", dateStart) + " - " + format("d MMMM yyyy", dateFinish);
        return format("d MMMM yyyy, HH:mm", dateStart) + " - " + format("HH:mm", dateFinish);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
