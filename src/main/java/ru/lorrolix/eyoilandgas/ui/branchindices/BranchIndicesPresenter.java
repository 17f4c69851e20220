package ru.lorrolix.eyoilandgas.ui.branchindices;

import java.util.List;

import ru.lorrolix.eyoilandgas.data.BranchIndex;
import ru.lorrolix.eyoilandgas.data.repository.BaseDataSource;
import ru.lorrolix.eyoilandgas.data.repository.BranchIndexRepository;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;

public class BranchIndicesPresenter implements BranchIndicesContract.Presenter {

    /**
     * The view is held for the presenter's whole life. The fragment's own methods check for a
     * missing view or activity before they use them.
     */
    private final BranchIndicesContract.View indicesView;

    public BranchIndicesPresenter(final BranchIndicesContract.View indicesView) {
        this.indicesView = indicesView;

        this.indicesView.setPresenter(this);
    }

    @Override
    public void reloadBranchIndices() {
        loadIndices(true);
    }

    @Override
    public void start() {
        loadIndices(true);
    }

    /**
     * The flag only controls switching the indicator on; both callbacks switch it off whatever its
     * value.
     */
    private void loadIndices(final boolean showLoadingUI) {
        if (showLoadingUI) {
            indicesView.setLoadingIndicator(true);
        }

        BranchIndexRepository.getInstance().getData(JobsScheduler.PRIORITY_NORMAL, new BaseDataSource.LoadCallback<BranchIndex>() {
            @Override
            public void onLoaded(final List<BranchIndex> data) {
                indicesView.setLoadingIndicator(false);
                processIndices(data);
            }

            @Override
            public void onDataNotAvailable() {
                indicesView.setLoadingIndicator(false);
                indicesView.showLoadingError();
            }
        });
    }

    private void processIndices(final List<BranchIndex> indices) {
        // An empty result shows the placeholder instead of an empty list.
        if (indices.isEmpty()) {
            indicesView.showNoIndices();
        }
        else {
            indicesView.showBranchIndices(indices);
        }
    }
}
