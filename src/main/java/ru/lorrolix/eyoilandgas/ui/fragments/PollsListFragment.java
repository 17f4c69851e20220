/*
 * Lists the polls of one tab, either the active polls (page 1) or the other polls, always read
 * from the local database with the active flag. onViewCreated fills the list and attaches the
 * adapter, and onResume reloads it from the database and restores the saved scroll position. A
 * swipe asks the polls repository at high priority and then reloads the database copy. The first
 * visible position is stored per tab on pause. Only the active tab replaces an empty list with the
 * empty-list message.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Poll;
import ru.lorrolix.eyoilandgas.data.repository.BaseDataSource;
import ru.lorrolix.eyoilandgas.data.repository.PollsRespository;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.ui.adapters.PollsAdapter;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.StateUtils;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class PollsListFragment extends Fragment {

    private static final String LOG_TAG = PollsListFragment.class.getSimpleName();

    /**
     * Argument key for the 1-based page number set by newInstance.
     */
    private static final String ARG_TAB_PAGE = "TAB_PAGE_NUM";

    private static final int FIRST_PAGE_NUM = 1;

    /**
     * Shared with the adapter; refreshPollsList clears and refills it in place so the adapter
     * keeps seeing the same list.
     */
    private List<Poll> polls = new ArrayList<>();

    private RecyclerView recyclerView;

    private RecyclerView.Adapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True only for page 1. It chooses which polls the database returns, how the adapter shows
     * them and which saved scroll position is used.
     */
    private boolean isActive;

    private View emptyView;

    public PollsListFragment() {
        super();
    }

    /**
     * Fragments must be created this way, because onCreate reads the page number from the
     * arguments without checking for a missing bundle.
     */
    public static PollsListFragment newInstance(int pageNum) {
        PollsListFragment fragment = new PollsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_PAGE, pageNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int pageNum = getArguments().getInt(ARG_TAB_PAGE);
        // Example: newInstance(1) gives the active list, newInstance(2) the other list.
        isActive = (pageNum == FIRST_PAGE_NUM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.listSwipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                PollsRespository respository = PollsRespository.getInstance();
                // The returned list is not used; refreshPollsList reads the database again.
                respository.getData(JobsScheduler.PRIORITY_HIGH, new BaseDataSource.LoadCallback<Poll>() {

                    @Override
                    public void onLoaded(List<Poll> dataList) {
                        // A fragment that has left its activity drops the answer; the polls are
                        // stored already for the next time the list is shown.
                        if (!isAdded())
                            return;
                        refreshPollsList();
                        // Turns the indicator off only when a swipe left it on.
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onDataNotAvailable() {
                        // On failure the list keeps its current content.
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        recyclerView =  (RecyclerView) rootView.findViewById(R.id.listRecyclerView);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = rootView.findViewById(R.id.emptyListView);
        TextView emptyListText = (TextView) emptyView.findViewById(R.id.emptyListText);
        emptyListText.setText(getString(R.string.polls_empty));
        UIUtils.setEYRegularFont(getActivity(), emptyListText);

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // onResume runs refreshPollsList next, which clears and reloads this list, so the content
        // added here shows only until then.
        polls.addAll(DatabaseManager.getPollsFromDB(getActivity(), isActive));
        adapter = new PollsAdapter(getActivity(), polls, isActive, (OnListItemClickListener) getActivity());
        recyclerView.setAdapter(adapter);
    }

    //************** Helper methods ************//

    private void refreshPollsList() {
        // Reloads the list from the database and switches between the list and the empty view. For
        // an empty inactive tab neither view changes, so the list area stays visible and shows no
        // items.
        polls.clear();
        List<Poll> dbPolls = DatabaseManager.getPollsFromDB(getActivity(), isActive);
        if (dbPolls.size() > 0) {
            polls.addAll(dbPolls);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else if (isActive) {
            // The whole swipe area is hidden, so pull-to-refresh is not available while the empty
            // message shows.
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    //************** Override methods ***************//

    @Override
    public void onPause() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            StateUtils.savePollsListPosition(getActivity(), firstVisiblePosition, isActive);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An indicator still on from a refresh before the pause is turned off here, because
        // onLoaded returns early, without turning it off, when the fragment is not added.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        refreshPollsList();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int itemsCount = layoutManager.getItemCount();
            int savedPosition = StateUtils.getPollsListPosition(getActivity(), isActive);
            // Positions are kept separately for the two tabs, and a saved position is applied only
            // if the freshly loaded list reaches it; e.g. saved 8 with 10 polls scrolls to 8,
            // saved 8 with 4 polls does not.
            if (savedPosition < itemsCount)
                layoutManager.scrollToPosition(savedPosition);
        }
    }
}
