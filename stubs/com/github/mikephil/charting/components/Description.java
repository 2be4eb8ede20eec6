/* Stand-in for MPAndroidChart's description: see charts.LineChart. It has no text, so nothing is drawn for it. */
package com.github.mikephil.charting.components;

/**
 * MPAndroidChart's own description draws "Description Label" by default.
 */
public class Description extends ComponentBase {
}
