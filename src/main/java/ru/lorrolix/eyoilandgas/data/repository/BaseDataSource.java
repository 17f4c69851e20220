package ru.lorrolix.eyoilandgas.data.repository;

import java.util.List;

/**
 * Common repository contract: a callback-based fetch tagged with a priority, and a preload with no
 * callback.
 */
public interface BaseDataSource<T> {
    interface LoadCallback<T> {

        void onLoaded(List<T> data);

        void onDataNotAvailable();

    }

    void getData(int priority, LoadCallback<T> callback);

    void loadData();

}
