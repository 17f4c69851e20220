// Stand-in for MPAndroidChart 2.2.5 (not served by the registry; see charts/LineChart): a chart's touch handling and the gestures it tells its listener of.
package com.github.mikephil.charting.listener;

import android.view.View;

public abstract class ChartTouchListener implements View.OnTouchListener {

    public enum ChartGesture {
        NONE, DRAG, SINGLE_TAP
    }

    protected ChartGesture mLastGesture = ChartGesture.NONE;
}
