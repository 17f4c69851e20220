package ru.lorrolix.eyoilandgas.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

/**
 * A toolbar over the one fragment that createFragment() gives (activity_toolbar_one_fragment),
 * held in portrait where R.bool.portrait_only says so. No Up arrow is shown.
 */
public abstract class OneFragmentActivity extends AppCompatActivity {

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
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createFragment())
                    .commit();
        }
    }

    protected abstract Fragment createFragment();

    protected void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        UIUtils.setEYRegularFont(this, titleTextView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Sets the title shown in the toolbar.
     */
    public void onFragmentAttached(String title) {
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);

        if (mTitle != null) {
            mTitle.setText(title);
        }
    }
}
