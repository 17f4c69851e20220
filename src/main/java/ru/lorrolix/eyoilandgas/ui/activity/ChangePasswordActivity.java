package ru.lorrolix.eyoilandgas.ui.activity;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.ui.fragments.ChangePasswordFragment;

/**
 * Changes the password of the signed-in user (old password required).
 */
public class ChangePasswordActivity extends OneFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return ChangePasswordFragment.newInstance(ChangePasswordFragment.Mode.CHANGE);
    }

    /**
     * The fragment sets the title with Activity.setTitle; it is shown in the toolbar's title view.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        onFragmentAttached(title.toString());
    }
}
