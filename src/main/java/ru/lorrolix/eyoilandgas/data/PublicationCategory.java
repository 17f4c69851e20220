package ru.lorrolix.eyoilandgas.data;

/**
 * A publication category. The id is an Integer because the category screen keeps it in an int.
 */
public class PublicationCategory {
    public Integer _id;
    public String title;

    public PublicationCategory() {
    }

    public PublicationCategory(int id, String title) {
        this._id = id;
        this.title = title;
    }
}
