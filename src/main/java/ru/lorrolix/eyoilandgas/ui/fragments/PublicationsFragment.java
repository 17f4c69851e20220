/*
 * Shows publications stored in the local database as a vertical list, filtered by a category
 * picked in the action bar spinner and by a search query typed in the options menu. The spinner is
 * built when the fragment attaches, from the database categories plus a leading "all" entry with
 * id -1. Picking an entry stores its spinner position and category id and rereads the list from
 * the database. A swipe asks the publications repository to fetch data, then rereads the database.
 * The spinner position survives recreation through the saved-instance bundle, and the first
 * visible row is saved on pause and scrolled back to on resume.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Publication;
import ru.lorrolix.eyoilandgas.data.PublicationCategory;
import ru.lorrolix.eyoilandgas.data.repository.BaseDataSource;
import ru.lorrolix.eyoilandgas.data.repository.PublicationsRepository;
import ru.lorrolix.eyoilandgas.network.JobsScheduler;
import ru.lorrolix.eyoilandgas.ui.adapters.PublicationCategoriesAdapter;
import ru.lorrolix.eyoilandgas.ui.adapters.PublicationsAdapter;
import ru.lorrolix.eyoilandgas.ui.callbacks.OnListItemClickListener;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.StateUtils;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

/**
 * A list fragment to display publications available on the server
 */
public class PublicationsFragment extends NavigationContentFragment implements AdapterView.OnItemSelectedListener {
    private static final String LOG_TAG = PublicationsFragment.class.getSimpleName();

    /**
     * Bundle key under which the spinner position, not the category id, is saved and restored.
     */
    private static final String EXTRA_SELECTED_CAT_POSITION = "SELECTED_CAT_POSITION";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in onViewCreated; refreshPublicationsList and the search listener call its filter,
     * so they rely on it being set by then.
     */
    private PublicationsAdapter adapter = null;

    /**
     * Spinner entries: index 0 is the "all" pseudo-category, and the rest are the database
     * categories in the order the database returned them.
     */
    private PublicationCategory[] publicationCategories;
    private List<Publication> publications;

    /**
     * Category id passed to the database query; the default -1 equals the id of the "all" entry,
     * so before any selection every publication is read.
     */
    private int selectedCatId = -1;
    // This refers to position in the spinner not to ID of category
    private int selectedCatPosition = 0;

    /**
     * The search query typed, re-applied whenever the list is refilled.
     */
    private String query = "";

    private PublicationCategoriesAdapter spinnerAdapter;
    private Spinner navigationSpinner;
    private View emptyView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreate, so this first selection uses position 0; the position
        // restored from the bundle is applied again in onViewCreated.
        createCategoriesList();
        configureNavigationSpinner();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Only the position is restored; selectedCatId is set again from the spinner entry
            // when onItemSelected runs.
            selectedCatPosition = savedInstanceState.getInt(EXTRA_SELECTED_CAT_POSITION);
        }

        // there are options
        setHasOptionsMenu(true);
    }

    /**
     * This method initializes the navigation spinner in action bar, sets local handler for click on items of the list
     * and creates an adapter with the list of categories
     */
    private void configureNavigationSpinner() {

        Activity activity = getActivity();
        // The spinner belongs to the activity's layout, not this fragment's; when the activity has
        // none, no category filter is offered and the list stays on id -1.
        navigationSpinner = (Spinner) activity.findViewById(R.id.spinnerNavigation);

        if (navigationSpinner != null) {
            spinnerAdapter = new PublicationCategoriesAdapter(activity, R.layout.actionbar_spinner_item, publicationCategories);
            navigationSpinner.setAdapter(spinnerAdapter);
            navigationSpinner.setOnItemSelectedListener(this);
            navigationSpinner.setSelection(selectedCatPosition, true);
        }
    }

    /**
     * This methods loads a list of categories from DB and adds a pseudo-category "ALL" to it. This category, if selected,
     * displays all available publications.
     */
    private void createCategoriesList() {
        PublicationCategory allCat = new PublicationCategory(-1, getString(R.string.publications_first_cat));
        List<PublicationCategory> publicationCategoryList = DatabaseManager.getPublicationCategoriesFromDB(getActivity());

        // For example, 3 database categories give an array of length 4: "all" at 0 and the
        // database items at 1 to 3, so spinner position p shows database item p-1.
        publicationCategories = new PublicationCategory[publicationCategoryList.size() + 1];
        publicationCategories[0] = allCat;

        for (int index = 0; index < publicationCategoryList.size(); index++) {
            publicationCategories[index + 1] = publicationCategoryList.get(index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.listSwipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The callback ignores the loaded model and rereads the database for the current
                // category, so the category filter and the search query still apply after a
                // refresh.
                PublicationsRepository.getInstance().getData(JobsScheduler.PRIORITY_HIGH, new BaseDataSource.LoadCallback<Publication>() {
                    @Override
                    public void onLoaded(List<Publication> model) {
                        refreshPublicationsList();
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onDataNotAvailable() {
                        // On failure only the indicator is cleared; the rows already shown stay as
                        // they were.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = rootView.findViewById(R.id.emptyListView);
        TextView emptyListText = (TextView) emptyView.findViewById(R.id.emptyListText);
        emptyListText.setText(getString(R.string.publications_empty_cat));
        UIUtils.setEYRegularFont(getActivity(), emptyListText);

        // An analytics event is recorded each time the view is created.
        AnalyticsUtils.addAnalyticsEvent("view.publish", "");

        return rootView;
    }

    /**
     * Clears and refills the same list instance the adapter received in onViewCreated, then
     * filters it again by the query typed, so the rows shown match both.
     */
    private void refreshPublicationsList() {
        if (null == publications) {
            publications = new ArrayList<Publication>();
        }
        publications.clear();

        // Rows are read from the database for the selected category id; -1 selects the "all"
        // entry.
        List<Publication> newItems = DatabaseManager.getPublicationsFromDB(getActivity(), selectedCatId);

        if (newItems.size() > 0) {
            publications.addAll(newItems);

            // The stored query is applied again, so a refresh or category change keeps the current
            // search instead of showing every row.
            adapter.getFilter().filter(query);

            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            // With no rows the whole refresh layout is hidden and only the placeholder is shown,
            // so no swipe is possible on that category.
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // selectedCatId is still -1 here unless onItemSelected has already run.
        publications = DatabaseManager.getPublicationsFromDB(getActivity(), selectedCatId);

        // The hosting activity must implement OnListItemClickListener; otherwise this cast throws
        // ClassCastException.
        adapter = new PublicationsAdapter(getActivity(), publications, (OnListItemClickListener) getActivity());
        recyclerView.setAdapter(adapter);

        if (null != navigationSpinner) {
            // Re-applies the spinner position now that the adapter exists, because the call made
            // at attach time ran before onCreate read the saved position.
            navigationSpinner.setSelection(selectedCatPosition, true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_publications, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getContext().getResources().getColor(R.color.app_accent));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The query is kept for refreshPublicationsList; a null or empty text is stored as
                // "".
                query = TextUtils.isEmpty(newText) ? "" : newText;
                if (TextUtils.isEmpty(newText)) {
                    adapter.getFilter().filter("");

                } else {
                    adapter.getFilter().filter(newText);
                }

                // Returning false leaves SearchView its default handling of the text change.
                return false;
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing for now
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // saving current position
        selectedCatPosition = position;
        // The spinner position indexes publicationCategories, so position 0 yields id -1 and
        // position p yields the id of database category p-1.
        selectedCatId = spinnerAdapter.getItem(position)._id;

        refreshPublicationsList();
    }

    @Override
    public void onPause() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (null != layoutManager) {
            // The first visible row is stored through StateUtils, so it outlasts this fragment
            // instance.
            StateUtils.savePublicationsListPosition(getActivity(), layoutManager.findFirstVisibleItemPosition());
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // clearing refresh indicator
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // The list is reread before the scroll is restored, so itemCount below reflects the
        // current data.
        refreshPublicationsList();

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (null != layoutManager) {
            int itemCount = layoutManager.getItemCount();
            int lastPosition = StateUtils.getPublicationsListPosition(getActivity());

            // For example, a saved position of 12 with only 5 rows now present is ignored and no
            // scroll happens.
            if (lastPosition < itemCount) {
                layoutManager.scrollToPosition(lastPosition);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // saving current position
        outState.putInt(EXTRA_SELECTED_CAT_POSITION, selectedCatPosition);

        super.onSaveInstanceState(outState);
    }
}
