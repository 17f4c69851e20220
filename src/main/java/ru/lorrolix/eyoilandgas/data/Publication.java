package ru.lorrolix.eyoilandgas.data;

import java.util.Date;

/**
 * A publication with its file (type "pdf", otherwise EPUB). isDownloaded is kept locally.
 */
public class Publication {
    public Long _id;
    public Integer categoryId;
    public String title;
    public String description;
    public String imageURL;
    public String fileUrl;
    public String type;
    public Date date;
    public boolean isDownloaded;

    public Publication() {
    }
}
