/*
 * A chart marker centred on the highlighted point. Its offsets move it left by half its width and
 * up by half its height, so a 120-pixel-wide marker shifts 60 pixels left.
 */
package ru.lorrolix.eyoilandgas.ui.branchindices;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class BranchMarkerView extends MarkerView {

    public BranchMarkerView(final Context context, final int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public void refreshContent(final Entry e, final Highlight highlight) {

    }

    @Override
    public int getXOffset(final float xpos) {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(final float ypos) {
        return -(getHeight() / 2);
    }
}
