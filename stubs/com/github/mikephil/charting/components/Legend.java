// Stand-in for MPAndroidChart 2.2.5 (not served by the registry; see charts/LineChart): the legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
