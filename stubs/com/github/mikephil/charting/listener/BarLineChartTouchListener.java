// Stand-in for MPAndroidChart 2.2.5 (not served by the registry; see charts/LineChart): drag pans the chart (moves the touch matrix), a tap highlights the nearest entry. No fling, so
// nothing decelerates.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Handles only drag and tap; the library's listener also pinch-zooms, double-tap-zooms, flings and
 * reports long presses.
 */
public class BarLineChartTouchListener extends ChartTouchListener {

    private final LineChart chart;
    private final Matrix touchMatrix;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public BarLineChartTouchListener(LineChart chart, Matrix touchMatrix) {
        this.chart = chart;
        this.touchMatrix = touchMatrix;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!chart.isTouchEnabled()) return false;
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                mLastGesture = ChartGesture.NONE;
                if (listener != null) listener.onChartGestureStart(event, mLastGesture);
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (chart.isDragEnabled() && (mLastGesture == ChartGesture.DRAG || Math.hypot(x - downX, y - downY) > slop)) {
                    mLastGesture = ChartGesture.DRAG;
                    float dX = x - lastX;
                    float dY = y - lastY;
                    // Unlike the library, this pans without bounds, so data can be dragged out of
                    // view.
                    touchMatrix.postTranslate(dX, dY);
                    chart.invalidate();
                    lastX = x;
                    lastY = y;
                    if (listener != null) listener.onChartTranslate(event, dX, dY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mLastGesture == ChartGesture.NONE) {
                    mLastGesture = ChartGesture.SINGLE_TAP;
                    highlightNearest(x, y);
                    if (listener != null) listener.onChartSingleTapped(event);
                }
                if (listener != null) listener.onChartGestureEnd(event, mLastGesture);
                break;
            default:
                break;
        }
        return true;
    }

    /** There is no fling here, so there is nothing to stop. */
    public void stopDeceleration() {
    }

    private void highlightNearest(float x, float y) {
        ILineDataSet set = chart.getLineData() == null ? null : chart.getLineData().getDataSetByIndex(0);
        if (set == null) return;
        double value = chart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(x, y).x;
        Entry e = set.getEntryForXIndex((int) Math.round(value));
        // Tapping the already highlighted entry highlights it again; the library clears it
        // instead.
        if (e != null) chart.highlightValue(e.getXIndex(), 0, true);
    }
}
