/*
 * Fragment that holds two tabs, registration (EditProfileFragment) and login
 * (AuthorizationFragment), in a ViewPager linked to a SlidingTabLayout. The selected tab is saved
 * in two ways. The instance-state bundle is read back in onViewCreated through a 100 ms delayed
 * post. StateUtils saves it in onPause and onResume applies it right away. Because the delayed
 * post runs after onResume, after recreation the bundle value is applied last.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.views.SlidingTabLayout;
import ru.lorrolix.eyoilandgas.utils.StateUtils;

public class AuthRegisterTabsFragment extends Fragment {

    private static final String LOG_TAG = AuthRegisterTabsFragment.class.getSimpleName();

    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    private static final String STATE_SELECTED_TAB = "SELECTED_TAB";

    /**
     * Inner, non-static class so it can use the outer fragment's getChildFragmentManager and
     * getResources; the pages are child fragments of this fragment.
     */
    public class AuthRegisterFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the cases in getItem and getPageTitle; any position outside 0..1 returns null
         * from both.
         */
        private final int PAGE_COUNT = 2;

        public AuthRegisterFragmentPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int i) {
            // Returns a new fragment instance for each call.
            switch (i) {
                case 0:
                    return new EditProfileFragment();
                case 1:
                    return new AuthorizationFragment();

            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.auth_registration);
                case 1:
                    return getResources().getString(R.string.auth_enter);

            }
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }



    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView  = inflater.inflate(R.layout.fragment_tabs, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.tabsViewPager);
        // The adapter is set before the tab strip is linked to the pager.
        viewPager.setAdapter(new AuthRegisterFragmentPagerAdapter());
        slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.slidingTabs);
        slidingTabLayout.setViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only on recreation; on a first creation the tab comes from StateUtils in onResume.
        if(savedInstanceState != null){
            // Waits 100 ms before applying the restored tab instead of selecting it at once.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(savedInstanceState.getInt(STATE_SELECTED_TAB));
                }
            }, 100);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onViewCreated after recreation.
        if(viewPager != null)
            outState.putInt(STATE_SELECTED_TAB, viewPager.getCurrentItem());
    }

    @Override
    public void onPause() {
        if(viewPager != null){
            // Keeps the tab outside the fragment instance so a later resume can reselect it.
            StateUtils.saveSelectedAuthTabPosition(getActivity(), viewPager.getCurrentItem());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(viewPager != null){
            // false switches tabs without the scroll animation.
            viewPager.setCurrentItem(StateUtils.getSelectedAuthTabPosition(getActivity()), false);
        }
    }

}
