// Stand-in for MPAndroidChart 2.2.5 (not served by the registry; see charts/LineChart): a point in value coordinates.
package com.github.mikephil.charting.utils;

public class PointD {

    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
