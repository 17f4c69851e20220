// Stand-in for MPAndroidChart 2.2.5 (not served by the registry; see charts/LineChart): the phases renderers scale x and y by. This chart plays no animations, so data is always shown whole.
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
