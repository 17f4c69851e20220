package ru.lorrolix.eyoilandgas.data;

import java.text.SimpleDateFormat;

/**
 * A poll. active is 1 for an open poll (url is the form) and 0 for a finished one (urlResult).
 */
public class Poll {
    public Long _id;
    public String title;
    public String imageUrl;
    public String url;
    public String urlResult;
    public int active;
    public java.util.Date date;

    public Poll() {
    }

    /**
     * For example "01.05.2019"; empty when the date is unknown.
     */
    public String getDate() {
        return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(date);
    }
}
