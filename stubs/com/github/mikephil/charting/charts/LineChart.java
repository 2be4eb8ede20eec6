/*
 * Stand-in for MPAndroidChart's line chart, which the registry does not serve (it is published elsewhere). A small
 * view that draws its data: each data set as a line (filled with its drawable, with circles if asked), the y axis
 * on the left and the right if enabled, the x axis labels through the axis' formatter, grid lines and a legend when
 * enabled, and the no-data text while it has no points. Touch and scale are not handled.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private float visibleXRangeMinimum;
    private boolean touchEnabled = true;
    private boolean scaleEnabled = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * This only stores the flag, and nothing reads it, because this chart handles no touch. In
     * MPAndroidChart the flag enables or blocks highlighting and dragging by touch.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * This is only stored; this chart never zooms. In MPAndroidChart the flag allows pinch and
     * double-tap scaling.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Here the range only widens the x span that is drawn: data narrower than it is drawn over the
     * full range (see onDraw). In MPAndroidChart it limits how far the user may zoom in.
     */
    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /**
     * Never draws the Description text, unlike MPAndroidChart, which draws it whenever it is
     * enabled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float[] b = data.getBounds();
        float xMin = b[0], xMax = Math.max(b[1], b[0] + visibleXRangeMinimum);
        float yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? b[2] : axisLeft.getAxisMinimum();
        float yMax = b[3] > yMin ? b[3] : yMin + 1;
        float text = paint.getTextSize();
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? text * 3 : 0);
        float right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? text * 3 : 0);
        boolean bottomAxis = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = getPaddingTop() + text * (bottomAxis ? 1 : 2);
        float bottom = getHeight() - getPaddingBottom() - text * ((bottomAxis ? 2 : 1) + (legend.isEnabled() ? 2 : 0));
        if (right <= left || bottom <= top) {
            return;
        }
        float sx = (right - left) / Math.max(xMax - xMin, 1e-6f);
        float sy = (bottom - top) / (yMax - yMin);

        drawYAxis(canvas, axisLeft, left - text / 2, Paint.Align.RIGHT, yMin, yMax, top, bottom, left, right);
        drawYAxis(canvas, axisRight, right + text / 2, Paint.Align.LEFT, yMin, yMax, top, bottom, left, right);
        if (xAxis.isEnabled()) {
            int count = xAxis.getLabelCount();
            float labelY = bottomAxis ? bottom + text * 1.5f : top - text / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                float value = xMin + (xMax - xMin) * i / (count - 1);
                float x = left + (value - xMin) * sx;
                drawGridLine(canvas, xAxis, x, top, x, bottom);
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(Math.round(value)), x, labelY, paint);
            }
        }

        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float x = left + (entries.get(i).getX() - xMin) * sx;
                float y = bottom - (Math.max(entries.get(i).getY(), yMin) - yMin) * sy;
                if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(left + (entries.get(entries.size() - 1).getX() - xMin) * sx, bottom);
                fill.lineTo(left + (entries.get(0).getX() - xMin) * sx, bottom);
                fill.close();
                canvas.save();
                canvas.clipPath(fill);
                if (set.getFillDrawable() != null) {
                    set.getFillDrawable().setBounds((int) left, (int) top, (int) right, (int) bottom);
                    set.getFillDrawable().draw(canvas);
                } else {
                    canvas.drawColor(Color.argb(85, Color.red(set.getColor()), Color.green(set.getColor()), Color.blue(set.getColor())));
                }
                canvas.restore();
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                for (Entry e : entries) {
                    canvas.drawCircle(left + (e.getX() - xMin) * sx, bottom - (Math.max(e.getY(), yMin) - yMin) * sy, 4 * density, paint);
                }
            }
        }

        if (legend.isEnabled()) {
            float x = left;
            paint.setTextAlign(Paint.Align.LEFT);
            for (ILineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, getHeight() - getPaddingBottom() - text, x + text, getHeight() - getPaddingBottom(), paint);
                paint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel(), x + text * 1.5f, getHeight() - getPaddingBottom(), paint);
                x += text * 3 + paint.measureText(set.getLabel());
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float labelX, Paint.Align align, float yMin, float yMax,
            float top, float bottom, float left, float right) {
        if (!axis.isEnabled()) {
            return;
        }
        int count = axis.getLabelCount();
        paint.setTextAlign(align);
        for (int i = 0; i < count; i++) {
            float value = yMin + (yMax - yMin) * i / (count - 1);
            float y = bottom - (bottom - top) * i / (count - 1);
            drawGridLine(canvas, axis, left, y, right, y);
            paint.setColor(axis.getTextColor());
            canvas.drawText(axis.getValueFormatter().getFormattedValue(value), labelX, y + paint.getTextSize() / 3, paint);
        }
    }

    private void drawGridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        if (axis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(density);
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
    }
}
