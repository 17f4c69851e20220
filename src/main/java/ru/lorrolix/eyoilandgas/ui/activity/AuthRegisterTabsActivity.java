package ru.lorrolix.eyoilandgas.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.fragments.AuthRegisterTabsFragment;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

/**
 * Registration and log-in tabs, opened for a result; a log-in on its tab ends it with RESULT_OK.
 */
public class AuthRegisterTabsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_toolbar_one_fragment);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        configureToolbar();
        onFragmentAttached(getString(R.string.app_name));

        // On recreation the fragment manager restores the fragment itself.
        if (icicle == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new AuthRegisterTabsFragment())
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
     * Sets the title shown in the toolbar.
     */
    public void onFragmentAttached(String title) {
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);

        if (mTitle != null) {
            mTitle.setText(title);
        }
    }
}
