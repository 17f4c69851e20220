/*
 * Extends the shared list contract with a lookup of one item by id, answered through its own
 * callback.
 */
package ru.lorrolix.eyoilandgas.data.repository;

import ru.lorrolix.eyoilandgas.data.BranchIndex;

public interface BranchIndexDataSource extends BaseDataSource<BranchIndex> {

    interface LoadItemCallback {

        void onItemLoaded(BranchIndex data);

        void onDataNotAvailable();

    }

    void getDataById(Long id, LoadItemCallback callback);
}
