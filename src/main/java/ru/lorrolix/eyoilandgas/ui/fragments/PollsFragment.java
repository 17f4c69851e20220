/*
 * Shows polls as two tabs in a ViewPager, each page a PollsListFragment nested through the child
 * fragment manager. The tab bar is the activity's TabLayout when the activity has one, otherwise
 * the SlidingTabLayout inside this fragment's own layout. The selected tab is stored on pause and
 * set again, without animation, on resume.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.views.SlidingTabLayout;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;
import ru.lorrolix.eyoilandgas.utils.StateUtils;

public class PollsFragment extends NavigationContentFragment {

    private final static int PAGE_COUNT = 2;

    private ViewPager pager;

    private TabLayout tabLayout;

    public PollsFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

        pager = (ViewPager) rootView.findViewById(R.id.tabsViewPager);
        pager.setAdapter(new PollsFragmentPagerAdapter());

        // Looked up in the activity rather than in rootView, so the result depends on the host
        // layout; null falls back to the sliding tabs below.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(pager);
            tabLayout.setVisibility(View.VISIBLE);
        }
        else {
            SlidingTabLayout tabs = (SlidingTabLayout) rootView.findViewById(R.id.slidingTabs);
            tabs.setCustomTabView(R.layout.custom_tab, 0);
            tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tab_indicator));
            tabs.setViewPager(pager);
        }

        AnalyticsUtils.addAnalyticsEvent("view.polls", "");
        return rootView;
    }

    @Override
    public void onPause() {
        if (pager != null)
            StateUtils.savePollsSelectedTab(getActivity(), pager.getCurrentItem());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown again on each resume, since this bar belongs to the activity rather than to this
        // fragment's view.
        if (tabLayout != null)
            tabLayout.setVisibility(View.VISIBLE);
        if (pager != null)
            pager.setCurrentItem(StateUtils.getPollsSelectedTab(getActivity()), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public class PollsFragmentPagerAdapter extends FragmentPagerAdapter {

        public PollsFragmentPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Page numbers start at 1: position 0 becomes page 1, which PollsListFragment treats
            // as the active polls list.
            return PollsListFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return PollsFragment.PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.polls_tab_title0);
                case 1:
                    return getResources().getString(R.string.polls_tab_title1);
            }
            // Only positions 0 and 1 exist, matching PAGE_COUNT; any other position gets no title.
            return null;
        }
    }
}
