package ru.lorrolix.eyoilandgas.ui.activity;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.ui.fragments.AuthorizationFragment;
import ru.lorrolix.eyoilandgas.ui.fragments.EditProfileFragment;
import ru.lorrolix.eyoilandgas.utils.AppConstants;

/**
 * Log-in or registration screen: the LOGIN_MODE extra (AUTHORIZE_MODE or REGISTRATION_MODE) chooses the form.
 */
public class AuthRegistrationActivity extends OneFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return AppConstants.REGISTRATION_MODE.equals(getIntent().getStringExtra(AppConstants.EXTRA_LOGIN_MODE))
                ? new EditProfileFragment() : new AuthorizationFragment();
    }
}
