package ru.lorrolix.eyoilandgas.data;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An "In Focus" article; body is HTML.
 */
public class InFocusArticle {
    public Long _id;
    public String title;
    public String body;
    public Date date;

    public InFocusArticle() {
    }

    /**
     * For example "01 May 2019" in the default locale; empty when the date is unknown.
     */
    public String getDateInFocusFormat() {
        return date == null ? "" : new SimpleDateFormat("dd MMMM yyyy").format(date);
    }
}
