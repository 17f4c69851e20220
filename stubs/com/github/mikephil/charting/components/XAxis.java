// Stand-in for MPAndroidChart 2.2.5 (not served by the registry; see charts/LineChart): the x axis.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
