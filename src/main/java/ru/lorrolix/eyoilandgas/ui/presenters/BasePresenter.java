package ru.lorrolix.eyoilandgas.ui.presenters;

/**
 * Base of the MVP presenters. The view calls start when it resumes.
 */
public interface BasePresenter {

    void start();
}
