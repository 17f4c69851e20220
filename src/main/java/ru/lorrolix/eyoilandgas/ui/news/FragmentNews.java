/*
 * Shows news items in a vertical list driven by a NewsContract.Presenter supplied through
 * setPresenter. It calls the presenter on resume, on swipe, on reaching the end of the list and on
 * choosing a source in the action bar spinner. The presenter answers through the View methods: it
 * toggles the refresh indicator, replaces the list contents or shows a placeholder, fills the
 * source spinner and reports load errors as a toast. The adapter is created in onCreate with an
 * empty list, so the RecyclerView can receive it as soon as the view is inflated, and later data
 * replaces its contents.
 */
package ru.lorrolix.eyoilandgas.ui.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.NewsModel;
import ru.lorrolix.eyoilandgas.data.NewsSource;
import ru.lorrolix.eyoilandgas.ui.adapters.NewsAdapter;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.ui.fragments.NavigationContentFragment;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;
import ru.lorrolix.eyoilandgas.utils.UIUtils;
import ru.lorrolix.eyoilandgas.utils.ui.EndlessRecyclerViewScrollListener;

/**
 * A list fragment to display RSS news available on the server
 */
public class FragmentNews extends NavigationContentFragment implements NewsContract.View, AdapterView.OnItemSelectedListener {

    private NewsAdapter newsAdapter;
    private RecyclerView newsListView;
    private TextView noNewsView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set by setPresenter. onResume and every listener use it without a null check, so it must be
     * set before the fragment resumes.
     */
    private NewsContract.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity must implement OnListItemClickListener, or this cast throws
        // ClassCastException.
        newsAdapter = new NewsAdapter(new ArrayList<>(0), (OnListItemClickListener) getActivity());
    }

    @Override
    public void showSpinner(NewsSource[] sourcesArray, int selIndex) {
        Activity activity = getActivity();
        // Sources that arrive after the user has left find the fragment detached and are ignored.
        if (activity == null) {
            return;
        }

        // The spinner is looked up in the activity's layout; if the activity has none, the sources
        // are not shown.
        Spinner spinnerNavigation = (Spinner) activity.findViewById(R.id.spinnerNavigation);
        if (spinnerNavigation != null) {
            // creating adapter
            NewsSourcesAdapter sourcesAdapter = new NewsSourcesAdapter(activity, R.layout.actionbar_spinner_item, sourcesArray);
            spinnerNavigation.setAdapter(sourcesAdapter);
            spinnerNavigation.setOnItemSelectedListener(this);
            // selIndex is the position the presenter matched to the source id saved in
            // preferences, 0 when none matched.
            spinnerNavigation.setSelection(selIndex, true);
            spinnerNavigation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_news, container, false);

        newsListView = (RecyclerView) root.findViewById(R.id.news_recycler_view);
        newsListView.setAdapter(newsAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        newsListView.setLayoutManager(layoutManager);
        newsListView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The number of items the list already holds is handed to the presenter, which
                // passes it on to its next load.
                presenter.loadMoreNews(totalItemsCount);
            }
        });

        noNewsView = (TextView) root.findViewById(R.id.empty_placeholder);
        UIUtils.setEYRegularFont(getContext(), noNewsView);

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.reloadNews();
            }
        });

        AnalyticsUtils.addAnalyticsEvent("view.rss-news", "");

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.start();
    }

    @Override
    public void setLoadingIndicator(final boolean active) {
        // A null view means onCreateView has not run yet or the view is gone, so the refresh
        // layout and placeholder cannot be touched.
        if (getView() == null) {
            return;
        }
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so this method may be called from the thread that delivers the load result.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(active);
                if (active) {
                    // The placeholder is hidden while loading; only showNoNews makes it visible
                    // again.
                    noNewsView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showNews(List<NewsModel> news) {
        // The adapter contents are replaced by the given list as a whole.
        newsAdapter.replaceData(news);

        newsListView.setVisibility(View.VISIBLE);
        noNewsView.setVisibility(View.GONE);
    }

    @Override
    public void showNoNews() {
        noNewsView.setVisibility(View.VISIBLE);
        newsListView.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(NewsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoadingNewsError() {
        // A failure that arrives after the user has left finds the fragment detached, with no
        // activity, and is ignored.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Error loading news", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The chosen item is cast to NewsSource, and its id goes to the presenter, which saves it
        // and reloads the news.
        NewsSource source = (NewsSource) adapterView.getItemAtPosition(position);
        presenter.changeSource(source._id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing for now
    }
}
