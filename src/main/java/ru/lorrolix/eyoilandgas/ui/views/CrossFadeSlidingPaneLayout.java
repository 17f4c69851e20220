package ru.lorrolix.eyoilandgas.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * Tablet frame of MainActivity: the navigation menu slides over the content. Opening, closing and
 * the fade colour come from SlidingPaneLayout.
 */
public class CrossFadeSlidingPaneLayout extends SlidingPaneLayout {

    public CrossFadeSlidingPaneLayout(Context context) {
        super(context);
    }

    public CrossFadeSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrossFadeSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
