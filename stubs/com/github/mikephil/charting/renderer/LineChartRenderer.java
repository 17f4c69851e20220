// Stand-in for MPAndroidChart 2.2.5 (not served by the registry; see charts/LineChart): draws each line data set through drawLinear over the visible x range (mMinX..mMaxX), its fill
// below it, and the highlighted entry's cross lines. Lines are straight in every mode.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {

    /** The fill is drawn see-through so the line under it stays visible. */
    private static final int FILL_ALPHA = 85;

    protected LineDataProvider mChart;
    /** Where dashed lines are drawn; this chart has no off-screen bitmap, so it is the view's canvas. */
    protected Canvas mBitmapCanvas;
    protected int mMinX;
    protected int mMaxX;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        highlightPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        mBitmapCanvas = c;
        mMinX = mChart.getLowestVisibleXIndex();
        mMaxX = mChart.getHighestVisibleXIndex();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() == 0) continue;
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setPathEffect(null);
            drawLinear(c, set);
        }
    }

    /** Joins each entry to the next. */
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        int count = dataSet.getEntryCount();
        float[] lines = new float[Math.max(0, count - 1) * 4];
        for (int i = 1, j = 0; i < count; i++) {
            Entry prev = dataSet.getEntryForIndex(i - 1);
            Entry cur = dataSet.getEntryForIndex(i);
            lines[j++] = prev.getXIndex();
            lines[j++] = prev.getVal() * mAnimator.getPhaseY();
            lines[j++] = cur.getXIndex();
            lines[j++] = cur.getVal() * mAnimator.getPhaseY();
        }
        trans.pointValuesToPixel(lines);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(dataSet.getColor());
        c.drawLines(lines, mRenderPaint);
        if (dataSet.isDrawFilledEnabled()) drawLinearFill(c, dataSet, 0, count, trans);
    }

    /** Fills from the line of entries minx..maxx-1 down to the bottom of the content area. */
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, int minx, int maxx, Transformer trans) {
        int n = maxx - minx;
        if (n < 1) return;
        float[] pts = new float[n * 2];
        for (int i = 0; i < n; i++) {
            Entry e = dataSet.getEntryForIndex(minx + i);
            pts[2 * i] = e.getXIndex();
            pts[2 * i + 1] = e.getVal() * mAnimator.getPhaseY();
        }
        trans.pointValuesToPixel(pts);
        float bottom = mViewPortHandler.getContentRect().bottom;
        Path path = new Path();
        path.moveTo(pts[0], bottom);
        for (int i = 0; i < n; i++) path.lineTo(pts[2 * i], pts[2 * i + 1]);
        path.lineTo(pts[2 * n - 2], bottom);
        path.close();
        fillPaint.setColor(dataSet.getFillColor());
        fillPaint.setAlpha(FILL_ALPHA);
        c.drawPath(path, fillPaint);
    }

    /** A vertical and a horizontal line through the highlighted entry. */
    @Override
    public void drawHighlighted(Canvas c, Highlight highlight) {
        LineData data = mChart.getLineData();
        ILineDataSet set = data == null ? null : data.getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null || !set.isDrawHighlightIndicatorsEnabled()) return;
        Entry e = set.getEntryForXIndex(highlight.getXIndex());
        if (e == null) return;
        float[] pt = {e.getXIndex(), e.getVal() * mAnimator.getPhaseY()};
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
        RectF content = mViewPortHandler.getContentRect();
        highlightPaint.setColor(set.getHighLightColor());
        highlightPaint.setStrokeWidth(set.getHighlightLineWidth());
        c.drawLine(pt[0], content.top, pt[0], content.bottom, highlightPaint);
        c.drawLine(content.left, pt[1], content.right, pt[1], highlightPaint);
    }
}
