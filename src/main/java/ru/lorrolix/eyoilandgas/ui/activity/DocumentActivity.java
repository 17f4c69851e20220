package ru.lorrolix.eyoilandgas.ui.activity;

import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.ui.fragments.DocumentActivityFragment;

/**
 * Shows the terms of use or the privacy policy, as the DOCUMENT_TYPE extra says.
 */
public class DocumentActivity extends OneFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // The fragment reads DOCUMENT_TYPE from its arguments.
        DocumentActivityFragment fragment = new DocumentActivityFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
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
