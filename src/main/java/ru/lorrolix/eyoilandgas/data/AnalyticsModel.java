package ru.lorrolix.eyoilandgas.data;

/**
 * One recorded user action, stored locally and sent in the metrics body. date is in epoch seconds.
 */
public class AnalyticsModel {
    public Long _id;
    public long date;
    public String eventName;
    public String eventParams;

    public AnalyticsModel() {
    }
}
