/*
 * Shows the branch index list in a recycler view with sticky headers, inside a pull-to-refresh
 * layout, with a placeholder for an empty result. The fragment is the view for the list presenter.
 * The adapter is created in onCreate and attached to each new view hierarchy. The presenter,
 * supplied through setPresenter, is started on every resume and asked to reload on each swipe. Its
 * callbacks toggle the refresh spinner and switch between the list and the placeholder.
 */
package ru.lorrolix.eyoilandgas.ui.branchindices;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.BranchIndex;
import ru.lorrolix.eyoilandgas.ui.adapters.BranchIndicesAdapter;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.ui.fragments.NavigationContentFragment;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;

public class FragmentBranchIndices extends NavigationContentFragment implements BranchIndicesContract.View {

    private BranchIndicesAdapter indicesAdapter;
    /**
     * onResume and the refresh listener both call this presenter, so it must be set before the
     * fragment resumes.
     */
    private BranchIndicesContract.Presenter presenter;

    private View noDataView;
    private RecyclerView indicesListView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity is cast to the click listener, so an activity that does not
        // implement OnListItemClickListener fails here with a ClassCastException.
        indicesAdapter = new BranchIndicesAdapter(new ArrayList<BranchIndex>(0), (OnListItemClickListener) getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_branch_indices, container, false);

        indicesListView = (RecyclerView) view.findViewById(R.id.news_recycler_view);
        indicesListView.setAdapter(indicesAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        indicesListView.setLayoutManager(layoutManager);
        // The header decoration reads from the same adapter, so the headers follow whatever data
        // the adapter holds.
        indicesListView.addItemDecoration(new StickyRecyclerHeadersDecoration(indicesAdapter));

        noDataView = view.findViewById(R.id.empty_placeholder);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.reloadBranchIndices();
            }
        });

        // The analytics event is logged each time the view hierarchy is created, not on every
        // resume.
        AnalyticsUtils.addAnalyticsEvent("view.branch", "");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the presenter starts on every resume, the list is fetched again each time the
        // screen comes back to the foreground.
        presenter.start();
    }

    @Override
    public void setLoadingIndicator(final boolean active) {
        // Updates that arrive after the view is destroyed are dropped, because the refresh layout
        // and the placeholder belong to that view.
        if (getView() == null) {
            return;
        }
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Make sure setRefreshing() is called after the layout is done with everything else.
                swipeRefreshLayout.setRefreshing(active);
            }
        });

        // Here the placeholder is only hidden; showNoIndices shows it again when a load returns no
        // items.
        if (active) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBranchIndices(final List<BranchIndex> indices) {
        indicesAdapter.replaceData(indices);

        // Both visibilities are set on each call, since an earlier empty result may have hidden
        // the list.
        indicesListView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }

    @Override
    public void showNoIndices() {
        noDataView.setVisibility(View.VISIBLE);
        indicesListView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingError() {
        // A failure that arrives after the user has left finds the fragment detached, with no
        // activity, and is ignored.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread lets the error come from any thread; on the main thread the toast shows at
        // once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void setPresenter(final BranchIndicesContract.Presenter presenter) {
        // The presenter calls this from its constructor.
        this.presenter = presenter;
    }
}
