/* Stand-in for MPAndroidChart's value formatter: see charts.LineChart. By itself it writes the value. */
package com.github.mikephil.charting.formatter;

public class ValueFormatter {

    public String getFormattedValue(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
