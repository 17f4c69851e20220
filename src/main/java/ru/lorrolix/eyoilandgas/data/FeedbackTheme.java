package ru.lorrolix.eyoilandgas.data;

/**
 * A feedback theme; the spinner shows it through toString().
 */
public class FeedbackTheme {
    public Long _id;
    public String title;

    public FeedbackTheme() {
    }

    @Override
    public String toString() {
        return title;
    }
}
