package ru.lorrolix.eyoilandgas.ui.activity;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.fragments.EditProfileFragment;

/**
 * Edits the stored profile and its photo (EditProfileFragment); a new photo sets RESULT_OK, which
 * makes the profile screen reload.
 */
public class EditProfileActivity extends OneFragmentActivity {

    @Override
    protected void configureToolbar() {
        super.configureToolbar();
        onFragmentAttached(getString(R.string.profile_edit));
    }

    @Override
    protected Fragment createFragment() {
        return new EditProfileFragment();
    }
}
