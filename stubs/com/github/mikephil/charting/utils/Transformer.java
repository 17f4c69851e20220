// Stand-in for MPAndroidChart 2.2.5 (not served by the registry; see charts/LineChart): maps values (x index, y value) to pixels: the whole data range fills the content area, and the
// touch matrix then zooms and pans it.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

public class Transformer {

    private final LineDataProvider chart;
    private final ViewPortHandler viewPortHandler;

    public Transformer(LineDataProvider chart, ViewPortHandler viewPortHandler) {
        this.chart = chart;
        this.viewPortHandler = viewPortHandler;
    }

    /** Converts the x, y pairs in pts to pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        valueToPixel().mapPoints(pts);
    }

    public PointD getValuesByTouchPoint(float x, float y) {
        Matrix pixelToValue = new Matrix();
        valueToPixel().invert(pixelToValue);
        float[] pt = {x, y};
        pixelToValue.mapPoints(pt);
        return new PointD(pt[0], pt[1]);
    }

    private Matrix valueToPixel() {
        RectF content = viewPortHandler.getContentRect();
        LineData data = chart.getLineData();
        float xRange = data == null ? 1 : Math.max(1, data.getXValCount() - 1);
        float yMin = data == null ? 0 : data.getYMin();
        float yRange = data == null || !(data.getYMax() > yMin) ? 1 : data.getYMax() - yMin;
        Matrix matrix = new Matrix();
        matrix.setTranslate(0, -yMin);
        matrix.postScale(Math.max(1, content.width()) / xRange, -Math.max(1, content.height()) / yRange);
        matrix.postTranslate(content.left, content.bottom);
        matrix.postConcat(viewPortHandler.getMatrixTouch());
        return matrix;
    }
}
