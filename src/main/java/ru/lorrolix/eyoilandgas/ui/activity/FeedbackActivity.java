package ru.lorrolix.eyoilandgas.ui.activity;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.fragments.FeedbackFragment;

/**
 * Hosts the feedback form outside the main screen (contacts, publication detail).
 */
public class FeedbackActivity extends OneFragmentActivity {

    @Override
    protected void configureToolbar() {
        super.configureToolbar();
        onFragmentAttached(getString(R.string.navigation_menu_feedback));
    }

    @Override
    protected Fragment createFragment() {
        return new FeedbackFragment();
    }
}
