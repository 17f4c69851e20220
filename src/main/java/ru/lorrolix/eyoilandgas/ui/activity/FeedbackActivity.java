package ru.lorrolix.eyoilandgas.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.ui.fragments.FeedbackFragment;
import ru.lorrolix.eyoilandgas.utils.UIUtils;

/**
 * Hosts the feedback form outside the main screen (contacts, publication detail).
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_toolbar_one_fragment);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        UIUtils.setEYRegularFont(this, titleTextView);
        titleTextView.setText(R.string.navigation_menu_feedback);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (icicle == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new FeedbackFragment())
                    .commit();
        }
    }
}
