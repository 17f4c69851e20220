/*
 * Full-screen image viewer that hosts one FullScreenImageShowFragment directly in the window's
 * content view, with no layout or toolbar of its own.
 */
package ru.lorrolix.eyoilandgas.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.lorrolix.eyoilandgas.ui.fragments.FullScreenImageShowFragment;

/**
 * Shows the image of the IMAGE_URL extra full screen. The extras become the fragment's arguments.
 */
public class FullScreenImageShowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment itself; adding another here
        // would put a second copy over it.
        if (savedInstanceState == null) {
            FullScreenImageShowFragment fragment = new FullScreenImageShowFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
