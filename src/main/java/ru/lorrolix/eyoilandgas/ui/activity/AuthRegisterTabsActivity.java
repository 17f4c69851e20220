package ru.lorrolix.eyoilandgas.ui.activity;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.fragments.AuthRegisterTabsFragment;

/**
 * Registration and log-in tabs, opened for a result; a log-in on its tab ends it with RESULT_OK.
 */
public class AuthRegisterTabsActivity extends OneFragmentActivity {

    @Override
    protected void configureToolbar() {
        super.configureToolbar();
        onFragmentAttached(getString(R.string.app_name));
    }

    @Override
    protected Fragment createFragment() {
        return new AuthRegisterTabsFragment();
    }
}
