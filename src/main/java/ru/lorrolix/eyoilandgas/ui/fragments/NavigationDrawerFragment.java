/*
 * Builds the navigation drawer menu, with bold item titles and regular-weight new-item counters,
 * and sends every item click to the hosting activity. The activity is taken as the
 * NavigationDrawerCallback in onAttach and dropped in onDetach, so clicks reach it only while the
 * fragment is attached. The three section rows are clickable containers whose inner title views
 * have their own ids. onClick turns a container id into its title id before passing it on, so the
 * activity receives the title's id for those rows.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * The hosting activity, set in onAttach; null after onDetach.
     */
    private NavigationDrawerCallback callback;

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    public interface NavigationDrawerCallback {
        /**
         * rootItemId is a view id from the drawer layout; every call in this class passes true for
         * isNewItemId.
         */
        void onNavigationDrawerItemSelected(int rootItemId, boolean isNewItemId);
    }

    public NavigationDrawerFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View drawerRootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        View itemInFocus = drawerRootView.findViewById(R.id.navigationMenuInFocus);
        View itemNews = drawerRootView.findViewById(R.id.navigationMenuNews);
        View itemIndices = drawerRootView.findViewById(R.id.navigationMenuIndices);

        // For these three sections the clickable view is the whole row; the title and counter are
        // separate views inside it, styled below.
        View itemPublications = drawerRootView.findViewById(R.id.navigationMenuPublicationsItem);
        View itemEvents = drawerRootView.findViewById(R.id.navigationMenuEventsItem);
        View itemPolls = drawerRootView.findViewById(R.id.navigationMenuPollsItem);

        View itemContacts = drawerRootView.findViewById(R.id.navigationMenuContacts);
        View itemProfile = drawerRootView.findViewById(R.id.navigationMenuProfile);
        View itemFeedback = drawerRootView.findViewById(R.id.navigationMenuFeedback);
        View itemReportAnError = drawerRootView.findViewById(R.id.navigationMenuReportAnError);

        UIUtils.setEYBoldFont(getContext(), itemInFocus);

        UIUtils.setEYBoldFont(getContext(), itemNews);
        UIUtils.setEYBoldFont(getContext(), itemIndices);

        UIUtils.setEYBoldFont(getContext(), drawerRootView.findViewById(R.id.navigationMenuPublications));
        UIUtils.setEYRegularFont(getContext(), drawerRootView.findViewById(R.id.navigationMenuNewPubicationsCount));
        UIUtils.setEYBoldFont(getContext(), drawerRootView.findViewById(R.id.navigationMenuEvents));
        UIUtils.setEYRegularFont(getContext(), drawerRootView.findViewById(R.id.navigationMenuNewEventsCount));
        UIUtils.setEYBoldFont(getContext(), drawerRootView.findViewById(R.id.navigationMenuPolls));
        UIUtils.setEYRegularFont(getContext(), drawerRootView.findViewById(R.id.navigationMenuNewPollsCount));

        UIUtils.setEYBoldFont(getContext(), itemContacts);
        UIUtils.setEYBoldFont(getContext(), itemProfile);
        UIUtils.setEYBoldFont(getContext(), itemFeedback);
        UIUtils.setEYBoldFont(getContext(), itemReportAnError);

        itemInFocus.setOnClickListener(this);
        itemNews.setOnClickListener(this);
        itemIndices.setOnClickListener(this);
        itemPublications.setOnClickListener(this);
        itemEvents.setOnClickListener(this);
        itemPolls.setOnClickListener(this);
        itemContacts.setOnClickListener(this);
        itemProfile.setOnClickListener(this);
        itemFeedback.setOnClickListener(this);
        itemReportAnError.setOnClickListener(this);

        // The report item is wired to the click handler like the others but hidden, so it cannot
        // be tapped while GONE.
        itemReportAnError.setVisibility(View.GONE);

        return drawerRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host that does not implement the callback fails here, with a message naming the
            // requirement, instead of failing later on the first click.
            callback = (NavigationDrawerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Example: a tap on the publications row arrives as navigationMenuPublicationsItem and is
        // reported as navigationMenuPublications, while a tap on the news item is reported with
        // its own id navigationMenuNews.
        switch (id) {
            case R.id.navigationMenuPublicationsItem:
                callback.onNavigationDrawerItemSelected(R.id.navigationMenuPublications, true);
                return;
            case R.id.navigationMenuEventsItem:
                callback.onNavigationDrawerItemSelected(R.id.navigationMenuEvents, true);
                return;
            case R.id.navigationMenuPollsItem:
                callback.onNavigationDrawerItemSelected(R.id.navigationMenuPolls, true);
                return;
            default:
                callback.onNavigationDrawerItemSelected(view.getId(), true);
        }
    }
}
