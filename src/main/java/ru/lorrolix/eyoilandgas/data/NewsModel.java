package ru.lorrolix.eyoilandgas.data;

/**
 * A news item. _id is the local key; newsId is the server's id. date is in epoch seconds.
 */
public class NewsModel {
    public Long _id;
    public String newsId;
    public String title;
    public String description;
    public String link;
    public String enclousre;
    public long date;

    public NewsModel() {
    }
}
