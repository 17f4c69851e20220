// Stand-in for MPAndroidChart 2.2.5 (not served by the registry; see charts/LineChart): entries kept in x index order, found by position or by x index.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    /** Which neighbour an x index without an entry of its own resolves to. */
    public enum Rounding {
        UP, DOWN, CLOSEST
    }

    protected final List<T> values;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int color = 0xFF000000;
    private float yMin = Float.MAX_VALUE;
    private float yMax = -Float.MAX_VALUE;

    public DataSet(List<T> values, String label) {
        this.values = new ArrayList<>(values);
        Collections.sort(this.values, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return Integer.compare(a.getXIndex(), b.getXIndex());
            }
        });
        for (T e : this.values) {
            yMin = Math.min(yMin, e.getVal());
            yMax = Math.max(yMax, e.getVal());
        }
    }

    public int getEntryCount() {
        return values.size();
    }

    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    public int getEntryIndex(Entry e) {
        return values.indexOf(e);
    }

    public T getEntryForXIndex(int xIndex) {
        return getEntryForXIndex(xIndex, Rounding.CLOSEST);
    }

    /** The entry at xIndex, else its neighbour by rounding (the nearest end past the ends); null only when empty. */
    public T getEntryForXIndex(int xIndex, Rounding rounding) {
        if (values.isEmpty()) return null;
        int low = 0;
        int high = values.size() - 1;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (values.get(mid).getXIndex() < xIndex) low = mid + 1;
            else high = mid;
        }
        T after = values.get(low);
        if (after.getXIndex() <= xIndex || low == 0 || rounding == Rounding.UP) return after;
        T before = values.get(low - 1);
        if (rounding == Rounding.DOWN || xIndex - before.getXIndex() <= after.getXIndex() - xIndex) return before;
        return after;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
