/* Stand-in for MPAndroidChart's line data set interface: see charts.LineChart. */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Unlike the library's interface, this one extends no parent data-set interfaces.
 */
public interface ILineDataSet {
    List<Entry> getEntries();

    String getLabel();

    int getColor();

    float getLineWidth();

    int getCircleColor();

    boolean isDrawFilledEnabled();

    boolean isDrawCirclesEnabled();

    Drawable getFillDrawable();
}
