// Stand-in for MPAndroidChart 2.2.5 (not served by the registry; see charts/LineChart): what renderers read from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getEntryIndex(Entry e);

    Entry getEntryForXIndex(int xIndex);

    Entry getEntryForXIndex(int xIndex, DataSet.Rounding rounding);

    float getYMin();

    float getYMax();

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    float getLineWidth();

    boolean isDrawSteppedEnabled();

    boolean isDashedLineEnabled();

    boolean isDrawFilledEnabled();

    int getFillColor();

    boolean isDrawHighlightIndicatorsEnabled();

    int getHighLightColor();

    float getHighlightLineWidth();
}
