/*
 * Shows one tab of events in a RecyclerView, either current events (page 1) or the other set, read
 * from the local database with the isCurrent flag. Pull-to-refresh asks the repository for fresh
 * data and then reads the database again instead of using the delivered list. The events list
 * object is handed once to the adapter and later cleared and refilled in place, so the adapter
 * sees the latest contents. Scroll position is kept two ways: in the instance state bundle and,
 * per tab, in StateUtils.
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

import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Event;
import ru.lorrolix.eyoilandgas.data.repository.BaseDataSource;
import ru.lorrolix.eyoilandgas.data.repository.EventsRepository;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.ui.adapters.EventsAdapter;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.StateUtils;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class EventsListFragment extends Fragment {

    private static final String ARG_TAB_PAGE = "TAB_PAGE_NUM";
    private static final String EXTRA_SCROLL_POSITION = "SCROLL_PSITION";
    /**
     * Page numbers start at 1, as passed in by EventsFragment.
     */
    private static final int FIRST_PAGE_NUM = 1;

    RecyclerView.Adapter adapter;
    private List<Event> events;
    private boolean isCurrent;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;


    public static EventsListFragment newInstance(int page) {
        EventsListFragment fragment = new EventsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page comes from the arguments set in newInstance.
        int page = getArguments().getInt(ARG_TAB_PAGE);
        isCurrent = (page == FIRST_PAGE_NUM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.listSwipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventsRepository.getInstance().getData(JobsScheduler.PRIORITY_HIGH, new BaseDataSource.LoadCallback<Event>() {
                    @Override
                    public void onLoaded(List<Event> dataList) {
                        refreshEventsList();
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onDataNotAvailable() {
                        // On failure the spinner just stops and the current list stays on screen.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.listRecyclerView);
        recyclerView.setLayoutManager(mLayoutManager);

        emptyView = view.findViewById(R.id.emptyListView);
        TextView emptyText = (TextView)emptyView.findViewById(R.id.emptyListText);
        emptyText.setText(getString(R.string.events_empty));
        UIUtils.setEYRegularFont(getActivity(),emptyText);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        events = DatabaseManager.getEventsFromDB(getActivity(), isCurrent);
        // The host activity must implement OnListItemClickListener, or this cast throws
        // ClassCastException.
        adapter = new EventsAdapter(events,(OnListItemClickListener) getActivity());
        recyclerView.setAdapter(adapter);

        if(savedInstanceState != null) {
            recyclerView.scrollToPosition(savedInstanceState.getInt(EXTRA_SCROLL_POSITION));
        }
    }

    private void refreshEventsList(){
        // Cleared and refilled in place because the adapter holds this same list instance.
        events.clear();

        List<Event> eventsList = DatabaseManager.getEventsFromDB(getActivity(), isCurrent);
        if (eventsList.size()>0){
            events.addAll(eventsList);
            emptyView.setVisibility(View.GONE);
        }else if (isCurrent){
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if(layoutManager != null) {
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            // Saved under a key that depends on isCurrent, so the two tabs keep separate
            // positions.
            StateUtils.saveEventsListPosition(getActivity(), firstVisiblePosition, isCurrent);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Turns off a spinner left running by a refresh that was cut short when the screen was
        // left.
        if (swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }

        refreshEventsList();

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager != null) {
            int count = layoutManager.getItemCount();
            int position = StateUtils.getEventsListPosition(getActivity(), isCurrent);
            // A stored position at or beyond the reloaded item count is skipped, for instance
            // after events were removed.
            if(position < count) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This bundle value is read back in onViewCreated; onResume runs afterwards and may scroll
        // again to the StateUtils position.
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        outState.putInt(EXTRA_SCROLL_POSITION, position);
        super.onSaveInstanceState(outState);
    }
}
