package ru.lorrolix.eyoilandgas.ui.presenters;

/**
 * Base of the MVP views. Presenters register themselves through setPresenter.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
