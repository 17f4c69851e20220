/*
 * Shows in-focus articles in a two-column grid. The grid is filled from the local database on each
 * resume, and from the repository when the database holds none or the user swipes to refresh.
 * onCreateView builds the views, onViewCreated attaches the adapter over the shared articles list,
 * and onResume then fills that list and restores the scroll position, so these three must run in
 * that order before any load result arrives. The loading indicator is switched only through
 * setLoadingIndicator. The first visible position is stored on pause and read back on resume.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.InFocusArticle;
import ru.lorrolix.eyoilandgas.data.repository.BaseDataSource;
import ru.lorrolix.eyoilandgas.data.repository.InFocusRepository;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.ui.adapters.InFocusAdapter;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.StateUtils;
import ru.lorrolix.eyoilandgas.utils.ui.MarginDecoration;

public class InFocusFragment extends NavigationContentFragment {

    private static final String LOG_TAG = InFocusFragment.class.getSimpleName();

    /**
     * Owned by this fragment and handed to the adapter. It is only cleared and refilled in place,
     * so notifyDataSetChanged on the same adapter sees each new content.
     */
    private final List<InFocusArticle> articles = new ArrayList<>();

    private RecyclerView recyclerView;

    /**
     * Created in onViewCreated; both load paths call notifyDataSetChanged on it, so they rely on
     * onViewCreated having run first.
     */
    private RecyclerView.Adapter adapter = null;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    public InFocusFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_in_focus, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.listSwipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                updateInFocusArticles();
            }
        });

        recyclerView = rootView.findViewById(R.id.listRecyclerView);
        // Two items per row; GridLayoutManager is a LinearLayoutManager, which is what the cast in
        // onPause relies on.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MarginDecoration(getContext()));

        // Logged each time the view is created, with an empty second argument.
        AnalyticsUtils.addAnalyticsEvent("view.focus", "");
        return rootView;
    }

    /**
     * Fetches articles from the repository at normal priority. On success it replaces the list
     * contents and hides the indicator; on failure it only hides the indicator and leaves the list
     * as it was.
     */
    private void updateInFocusArticles() {
        InFocusRepository repository = InFocusRepository.getInstance();
        repository.getData(JobsScheduler.PRIORITY_NORMAL, new BaseDataSource.LoadCallback<InFocusArticle>() {

            @Override
            public void onLoaded(List<InFocusArticle> dataList) {
                articles.clear();
                articles.addAll(dataList);
                adapter.notifyDataSetChanged();
                setLoadingIndicator(false);
            }

            @Override
            public void onDataNotAvailable() {
                setLoadingIndicator(false);
            }
        });
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        adapter = new InFocusAdapter(articles, (OnListItemClickListener) getActivity());
        recyclerView.setAdapter(adapter);
    }

    private void refreshInFocusArticlesList() {
        setLoadingIndicator(true);
        articles.clear();
        List<InFocusArticle> dbArticles = DatabaseManager.getInFocusArticlesFromDB(getActivity());
        // An empty database sends the request to the network and leaves the indicator on until the
        // callback answers; otherwise the stored articles are shown and the network is not asked.
        if (dbArticles.size() != 0) {
            articles.addAll(dbArticles);
            setLoadingIndicator(false);
        }
        else
            updateInFocusArticles();
        // Runs in both branches, so with an empty database the list is shown empty until the load
        // answers.
        adapter.notifyDataSetChanged();
    }

    private void setLoadingIndicator(final boolean active) {
        // Posting queues the change on the view's message queue, so it runs on the UI thread
        // whichever thread calls this method.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(active);
            }
        });
    }

    @Override
    public void onPause() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            StateUtils.saveInFocusListPosition(getActivity(), firstVisiblePosition);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshInFocusArticlesList();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int itemsCount = layoutManager.getItemCount();
            int savedPosition = StateUtils.getInFocusListPosition(getActivity());
            // The count is the adapter's, taken after the database read above, so a position is
            // restored only if the list already has that many items; e.g. saved 5 with 12 articles
            // scrolls to 5, saved 5 with 3 articles stays put.
            if (savedPosition < itemsCount)
                layoutManager.scrollToPosition(savedPosition);
        }
    }
}
