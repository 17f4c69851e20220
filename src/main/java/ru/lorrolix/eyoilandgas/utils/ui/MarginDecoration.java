/*
 * Adds a fixed dp margin on all four sides of each RecyclerView item.
 */
package ru.lorrolix.eyoilandgas.utils.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same margin around every item of a list or grid.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

    private static final int MARGIN_DP = 4;

    private final int margin;

    public MarginDecoration(Context context) {
        // dp to px: at density 2.0 (xhdpi) 4 dp becomes 8 px; neighbours each add their own
        // margin, so the gap between two items is 16 px.
        margin = Math.round(MARGIN_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
