package ru.lorrolix.eyoilandgas.data;

/**
 * A news feed the user can choose; the chosen _id is sent as sourceId.
 */
public class NewsSource {
    public Long _id;
    public String title;

    public NewsSource() {
    }

    @Override
    public String toString() {
        return title;
    }
}
