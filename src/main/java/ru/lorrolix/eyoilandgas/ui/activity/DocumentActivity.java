package ru.lorrolix.eyoilandgas.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.fragments.DocumentActivityFragment;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

/**
 * Shows the terms of use or the privacy policy, as the DOCUMENT_TYPE extra says.
 */
public class DocumentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_toolbar_one_fragment);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        configureToolbar();

        // On recreation the fragment manager restores the fragment itself.
        if (icicle == null) {
            // The fragment reads DOCUMENT_TYPE from its arguments.
            DocumentActivityFragment fragment = new DocumentActivityFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    protected void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        UIUtils.setEYRegularFont(this, titleTextView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Lets the fragment set the toolbar title.
     */
    public void onFragmentAttached(String title) {
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);

        if (mTitle != null) {
            mTitle.setText(title);
        }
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
