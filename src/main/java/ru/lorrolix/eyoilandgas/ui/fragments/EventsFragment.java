/*
 * Hosts the two events tabs in a ViewPager. Each page is an EventsListFragment for page number 1
 * or 2, and page 1 is the current-events list. Tabs are drawn by the activity's TabLayout when the
 * activity has one, otherwise by a SlidingTabLayout inside this fragment's own layout. The
 * selected tab is saved on pause and restored on resume through StateUtils. The options menu
 * switches the events section to calendar mode.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.ui.views.SlidingTabLayout;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;
import ru.lorrolix.eyoilandgas.utils.AppPreferences;
import ru.lorrolix.eyoilandgas.utils.StateUtils;

public class EventsFragment extends NavigationContentFragment {

    private ViewPager pager;
    private TabLayout tabLayout;

    public EventsFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

        pager = (ViewPager) rootView.findViewById(R.id.tabsViewPager);
        pager.setAdapter(new EventsFragmentPagerAdapter());


        // Looked up in the activity, not in rootView, so the tab bar belongs to the host; it is
        // null when the activity layout has none.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);

        if(tabLayout != null) {
            tabLayout.setupWithViewPager(pager);
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.slidingTabs);
            mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);

            // The fallback strip uses the custom tab view layout and the tab_indicator color for
            // its selection bar.
            mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_indicator));

            mSlidingTabLayout.setViewPager(pager);
        }

        AnalyticsUtils.addAnalyticsEvent("view.events","");

        return rootView;
    }

    public class EventsFragmentPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;

        public EventsFragmentPagerAdapter() {
            // The child fragment manager ties the pages to this fragment's lifecycle rather than
            // the activity's.
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 become page numbers 1 and 2, because EventsListFragment treats
            // page 1 as current events.
            return EventsListFragment.newInstance(position+1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.events_tab_title0);
                case 1:
                    return getResources().getString(R.string.events_tab_title1);
            }
            // Reached only for positions beyond the two pages.
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_events_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.eventsShowInCalendar){
            // Mirrors the calendar screen: store calendar mode, then let MainActivity reselect the
            // section; the host must be MainActivity.
            AppPreferences.setShowEventsInCalendar(getActivity(),true);
            ((MainActivity)getActivity()).selectEventsItem();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // pager is null if the view was never created.
        if(pager != null) {
            StateUtils.saveEventsSelectedTab(getActivity(), pager.getCurrentItem());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        if(pager != null) {
            // Passing false jumps straight to the saved tab with no scroll animation.
            pager.setCurrentItem(StateUtils.getEventsSelectedTab(getActivity()), false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
