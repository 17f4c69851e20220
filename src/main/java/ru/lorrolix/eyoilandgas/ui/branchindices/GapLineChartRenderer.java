/*
 * Draws a line data set as separate segments between neighbouring entries, leaving out any segment
 * where either entry is null, so holes in the data show as breaks in the line. The drawing step
 * works out the visible entry range from mMinX/mMaxX and trims it by the animation phase. It then
 * fills a flat buffer with x/y value pairs, converts them to pixels with the axis transformer, and
 * draws them as line segments. The buffer field is reused across calls, and any fill is handed
 * back to the base class.
 */
package ru.lorrolix.eyoilandgas.ui.branchindices;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class GapLineChartRenderer extends LineChartRenderer {

    /**
     * Flat x,y float buffer sized for (entryCount - 1) pairs of points, with room for at least one
     * pair; e.g. 5 entries, non-stepped: 4 * 2 * 2 = 16 floats.
     */
    private float[] lineBuffer = new float[4];

    public GapLineChartRenderer(LineDataProvider chart, ChartAnimator animator,
                                   ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Draws a normal line, skipping segments whose entries are missing.
     */
    @Override
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {

        int entryCount = dataSet.getEntryCount();

        final boolean isDrawSteppedEnabled = dataSet.isDrawSteppedEnabled();
        // A stepped line adds a corner point, written twice, between each pair, so each pair needs
        // 4 points instead of 2.
        final int pointsPerEntryPair = isDrawSteppedEnabled ? 4 : 2;

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        // Clamping the phase to 0..1 keeps count from going past maxx.
        float phaseX = Math.max(0.f, Math.min(1.f, mAnimator.getPhaseX()));
        float phaseY = mAnimator.getPhaseY();

        mRenderPaint.setStyle(Paint.Style.STROKE);

        Canvas canvas = null;

        // Dashed lines are drawn into mBitmapCanvas rather than straight onto c.
        if (dataSet.isDashedLineEnabled()) {
            canvas = mBitmapCanvas;
        } else {
            canvas = c;
        }

        // Visible range of entries; when both ends resolve to the same entry,
        // one extra point is taken from the left.
        Entry entryFrom = dataSet.getEntryForXIndex(mMinX < 0 ? 0 : mMinX, DataSet.Rounding.DOWN);
        Entry entryTo = dataSet.getEntryForXIndex(mMaxX, DataSet.Rounding.UP);
        // Example: if both lookups return the entry at index 3, diff is 1, minx becomes 2, and
        // maxx = min(max(4, 4), entryCount) = 4, so at least two entries are covered.
        int diff = (entryFrom == entryTo) ? 1 : 0;
        final int minx = Math.max(dataSet.getEntryIndex(entryFrom) - diff,
                0);
        final int maxx = Math.min(
                Math.max(
                        minx + 2, dataSet.getEntryIndex(entryTo) + 1),
                entryCount);

        // Animation cut-off: e.g. minx 2, maxx 10, phaseX 0.5 gives ceil(8 * 0.5 + 2) = 6.
        int count = (int) Math.ceil((maxx - minx) * phaseX + minx);

        // The buffer is reallocated only when the required length changes, i.e. when the entry
        // count or the stepped setting changes.
        if (lineBuffer.length != Math.max((entryCount - 1) * pointsPerEntryPair, pointsPerEntryPair) * 2)
            lineBuffer = new float[Math.max((entryCount - 1) * pointsPerEntryPair, pointsPerEntryPair) * 2];


        Entry e = dataSet.getEntryForIndex(minx);

        if (e != null) {
            int j = 0;
            // Starting at minx + 1 lets each x pair with x - 1; when count is 1 or less the loop
            // starts at minx instead.
            for (int x = count > 1 ? minx + 1 : minx; x < count; x++) {

                // The x == 0 guard keeps the previous index from going to -1.
                Entry prev = dataSet.getEntryForIndex(x == 0 ? 0 : (x - 1));
                Entry cur = dataSet.getEntryForIndex(x);
                // When either entry is null, j does not advance, so no segment is written and the
                // line shows a gap there.
                if(prev != null && cur != null){


                    lineBuffer[j++] = prev.getXIndex();
                    lineBuffer[j++] = prev.getVal() * phaseY;

                    // Two copies of the corner point (cur x, prev y) split the step into a
                    // horizontal segment followed by a vertical one.
                    if (isDrawSteppedEnabled) {
                        lineBuffer[j++] = cur.getXIndex();
                        lineBuffer[j++] = prev.getVal() * phaseY;

                        lineBuffer[j++] = cur.getXIndex();
                        lineBuffer[j++] = prev.getVal() * phaseY;
                    }

                    lineBuffer[j++] = cur.getXIndex();
                    lineBuffer[j++] = cur.getVal() * phaseY;


                }
            }

            // j stays 0 when no pair had both entries, and then nothing is drawn.
            if (j > 0) {
                // Converts the whole buffer, including any tail beyond j.
                trans.pointValuesToPixel(lineBuffer);

                // Only the j floats written above are drawn; the rest of the buffer is left over
                // from earlier frames or skipped pairs.
                final int size = j;

                mRenderPaint.setColor(dataSet.getColor());

                // drawLines reads size floats from offset 0, and every 4 floats form one segment.
                canvas.drawLines(lineBuffer, 0, size, mRenderPaint);
            }
        }

        // Clears any path effect left on the shared paint so later drawing does not inherit it.
        mRenderPaint.setPathEffect(null);

        // if drawing filled is enabled
        if (dataSet.isDrawFilledEnabled() && entryCount > 0) {
            // The fill gets the full visible range minx..maxx rather than the animation-trimmed
            // count.
            drawLinearFill(c, dataSet, minx, maxx, trans);
        }
    }

}
