/* Stand-in for MPAndroidChart's legend: see charts.LineChart, which draws the data sets' labels while it is enabled. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
