/*
 * Defines the two sides of the branch index list screen: the presenter fetches the indices, and
 * the view shows a loading indicator, the list, an empty state or a loading error.
 */
package ru.lorrolix.eyoilandgas.ui.branchindices;

import java.util.List;

import ru.lorrolix.eyoilandgas.data.BranchIndex;
import ru.lorrolix.eyoilandgas.ui.presenters.BasePresenter;
import ru.lorrolix.eyoilandgas.ui.presenters.BaseView;

public interface BranchIndicesContract {

    interface View extends BaseView<Presenter> {

        void setLoadingIndicator(final boolean active);

        void showBranchIndices(final List<BranchIndex> indices);

        void showNoIndices();

        void showLoadingError();

    }

    interface Presenter extends BasePresenter {

        void reloadBranchIndices();
    }

}
