package ru.lorrolix.eyoilandgas.ui.activity;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.fragments.FillSocialUserProfileFragment;

/**
 * Asks a user who came in through a social network for the profile fields the network did not give.
 */
public class FillSocialUserProfileActivity extends OneFragmentActivity {

    @Override
    protected void configureToolbar() {
        super.configureToolbar();
        onFragmentAttached(getString(R.string.title_registration));
    }

    @Override
    protected Fragment createFragment() {
        return new FillSocialUserProfileFragment();
    }
}
