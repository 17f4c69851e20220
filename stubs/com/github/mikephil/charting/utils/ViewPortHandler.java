// Stand-in for MPAndroidChart 2.2.5 (not served by the registry; see charts/LineChart): the chart's content area in pixels and the touch matrix that holds its zoom and pan.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private final Matrix matrixTouch = new Matrix();

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public void setContentRect(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }
}
