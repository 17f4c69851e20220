// Stand-in for MPAndroidChart 2.2.5's LineChart (the library is published only outside the Maven registry).
// A plain chart view, no chart engine: it holds its data, zoom and pan (the view port's touch matrix),
// visible x range and highlight, tells its listeners, and its onDraw runs the renderer set on it and
// then draws the marker view at the highlighted entry. Zooms and animations take effect at once.
// Axes, legend, grid, borders and description are not drawn; their settings are kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View implements LineDataProvider {

    private final ChartAnimator animator = new ChartAnimator();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer(this, viewPortHandler);
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] offsets = new float[4];

    private DataRenderer renderer = new LineChartRenderer(this, animator, viewPortHandler);
    private LineData data;
    private Highlight highlight;
    private Runnable pendingZoom;
    private MarkerView markerView;
    private OnChartValueSelectedListener valueSelectedListener;
    private OnChartGestureListener gestureListener;
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    private String description = "Description";
    private int borderColor;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    /**
     * These touch switches are only stored and read back. This stub handles no touch events, so
     * dragging, pinching and tapping do nothing and the gesture listener is never called, unlike
     * MPAndroidChart, whose chart pans, zooms and highlights through its touch listener.
     */
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean highlightPerDragEnabled = true;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        // Both axes share one transformer here, whatever axis is asked for, while MPAndroidChart
        // keeps separate transformers for the left and right axis.
        return transformer;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public DataRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(DataRenderer renderer) {
        this.renderer = renderer;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        valueSelectedListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return gestureListener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets[0] = left;
        offsets[1] = top;
        offsets[2] = right;
        offsets[3] = bottom;
        updateContentRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateContentRect();
        if (pendingZoom != null) pendingZoom.run();
    }

    private void updateContentRect() {
        viewPortHandler.setContentRect(offsets[0], offsets[1], getWidth() - offsets[2], getHeight() - offsets[3]);
        invalidate();
    }

    public PointF getCenter() {
        return new PointF(getWidth() / 2f, getHeight() / 2f);
    }

    /** The first x index whose position lies inside the content area (may lie outside the data). */
    @Override
    public int getLowestVisibleXIndex() {
        RectF content = viewPortHandler.getContentRect();
        return (int) Math.ceil(transformer.getValuesByTouchPoint(content.left, content.bottom).x);
    }

    /** The last x index whose position lies inside the content area (may lie outside the data). */
    @Override
    public int getHighestVisibleXIndex() {
        RectF content = viewPortHandler.getContentRect();
        return (int) Math.floor(transformer.getValuesByTouchPoint(content.right, content.bottom).x);
    }

    /**
     * Shows 1/scaleX of the x range and 1/scaleY of the y range (never less than all of it), centred
     * on the given values.
     */
    public void zoom(final float scaleX, final float scaleY, final float xValue, final float yValue,
                     final YAxis.AxisDependency axis) {
        if (viewPortHandler.getContentRect().isEmpty()) {
            // Pixels mean nothing before the view has a size; the zoom is applied once it has one.
            pendingZoom = new Runnable() {
                @Override
                public void run() {
                    zoom(scaleX, scaleY, xValue, yValue, axis);
                }
            };
            return;
        }
        pendingZoom = null;
        viewPortHandler.getMatrixTouch().reset();
        float[] center = {xValue, yValue};
        transformer.pointValuesToPixel(center);
        RectF content = viewPortHandler.getContentRect();
        viewPortHandler.getMatrixTouch().setScale(limitScale(scaleX), limitScale(scaleY), center[0], center[1]);
        viewPortHandler.getMatrixTouch().postTranslate(content.centerX() - center[0], content.centerY() - center[1]);
        invalidate();
    }

    /** Zooms at once; this chart does not animate. */
    public void zoomAndCenterAnimated(float scaleX, float scaleY, float xValue, float yValue,
                                      YAxis.AxisDependency axis, long duration) {
        zoom(scaleX, scaleY, xValue, yValue, axis);
    }

    private static float limitScale(float scale) {
        return scale >= 1 ? Math.min(scale, Float.MAX_VALUE) : 1;
    }

    /** Shows the data at once; this chart does not animate. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /**
     * Highlights the entry at xIndex of the data set, or clears the highlight when there is none, and
     * tells the value-selected listener when callListener is set.
     */
    public void highlightValue(int xIndex, int dataSetIndex, boolean callListener) {
        Entry e = entryAt(xIndex, dataSetIndex);
        highlight = e == null ? null : new Highlight(xIndex, dataSetIndex);
        if (callListener && valueSelectedListener != null) {
            if (e == null) valueSelectedListener.onNothingSelected();
            else valueSelectedListener.onValueSelected(e, dataSetIndex, highlight);
        }
        invalidate();
    }

    private Entry entryAt(int xIndex, int dataSetIndex) {
        ILineDataSet set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        Entry e = set == null ? null : set.getEntryForXIndex(xIndex);
        return e != null && e.getXIndex() == xIndex ? e : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            float y = getHeight() / 2f;
            if (noDataText != null) canvas.drawText(noDataText, getWidth() / 2f, y, textPaint);
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, y + textPaint.getTextSize() * 1.5f, textPaint);
            }
            return;
        }
        renderer.drawData(canvas);
        if (highlight == null) return;
        renderer.drawHighlighted(canvas, highlight);
        Entry e = entryAt(highlight.getXIndex(), highlight.getDataSetIndex());
        if (markerView == null || e == null) return;
        float[] pt = {e.getXIndex(), e.getVal() * animator.getPhaseY()};
        transformer.pointValuesToPixel(pt);
        markerView.refreshContent(e, highlight);
        markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        markerView.draw(canvas, pt[0], pt[1]);
    }
}
