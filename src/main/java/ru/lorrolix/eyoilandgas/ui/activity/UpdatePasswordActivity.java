/*
 * Shows ChangePasswordFragment in UPDATE mode under a custom toolbar, whose own title view
 * replaces the action bar title. The fragment can set that title text through onFragmentAttached.
 */
package ru.lorrolix.eyoilandgas.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.fragments.ChangePasswordFragment;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

public class UpdatePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The layout must provide the toolbar and container ids that configureToolbar and the
        // transaction below look up.
        setContentView(R.layout.activity_toolbar_one_fragment);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        configureToolbar();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ChangePasswordFragment.newInstance(ChangePasswordFragment.Mode.UPDATE))
                .commit();
    }

    /**
     * Hides the built-in title and the up arrow, so only the custom title view with the regular
     * font shows.
     */
    protected void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        UIUtils.setEYRegularFont(this, titleTextView);

        // Getting the ActionBar
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Sets the toolbar title from the fragment's text. Nothing happens if the layout has no title
     * view.
     */
    public void onFragmentAttached(String title) {
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);

        if (mTitle != null) {
            mTitle.setText(title);
        }
    }
}
