/*
 * Pairs a view that shows one branch index, its chart and a no-data state with a presenter that
 * loads that index; the presenter's stop lets it release the view.
 */
package ru.lorrolix.eyoilandgas.ui.branchindices;

import com.github.mikephil.charting.data.LineData;

import hirondelle.date4j.DateTime;

import java.util.List;

import ru.lorrolix.eyoilandgas.data.BranchIndex;
import ru.lorrolix.eyoilandgas.ui.presenters.BasePresenter;
import ru.lorrolix.eyoilandgas.ui.presenters.BaseView;

public interface BranchIndicesDetailsContract {

    interface View extends BaseView<Presenter> {

        void setLoadingIndicator(boolean active);

        void setData(BranchIndex index);

        /**
         * The two lists run in parallel, one slot per date, with null values for gaps; range is
         * the plotted maximum minus minimum.
         */
        void setGraphData(List<DateTime> datesList, List<BranchIndex.Value> valueList, float range, LineData lineData);

        void showNoData();
    }

    interface Presenter extends BasePresenter {

        void loadData(long id);

        void stop();
    }

}
