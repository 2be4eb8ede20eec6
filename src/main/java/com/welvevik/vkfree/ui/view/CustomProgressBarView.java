/*
 * Draws an endless spinner as one rounded arc that rotates while it grows and shrinks, and keeps
 * animating by calling invalidate at the end of every onDraw. init sets the stroke width and
 * paint, and can replace the four-colour palette with a single colour taken from XML.
 * onSizeChanged supplies the arc bounds, and nothing is drawn until it has run. Each frame moves
 * the start angle, steps the sweep toward 0 or maxSweep and reverses at either end, and with more
 * than one palette entry fades the current colour one unit per channel toward the next entry.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.util.DimensionUtils;

import com.welvevik.vkfree.R;

import java.util.Arrays;

public class CustomProgressBarView extends ProgressBar {

    private Paint paint;
    private RectF arcBounds;
    private int strokeWidth;

    private int startAngle = 0;
    private int maxSweep = 320;
    /**
     * sweepAngle is the hidden part of the arc, because onDraw draws maxSweep minus it. The first
     * frame drops it from 320 to 315, so the visible arc starts at 5 degrees and then grows.
     */
    private int sweepAngle = maxSweep;

    private int[] currentRgb = new int[] {0, 0, 0};
    private boolean forward = false;

    /**
     * This is the palette entry the colour is fading toward. It starts at 1 because currentRgb
     * starts as entry 0.
     */
    private int colorIndex = 1;

    private int[][] colorSchemes = new int[][]{
        {224, 187, 63}, // yellow
        {224, 46, 25}, // red
        {39, 105, 227}, // blue
        {51, 130, 49} // green
    };

    public CustomProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Setup is skipped in the layout editor preview.
        if (isInEditMode()) {
            return;
        }

        strokeWidth = DimensionUtils.dpToPx(5);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBarView);
            // Styleable entry 0 is read as a colour and entry 1 as the stroke width, which keeps
            // the 5dp default when it is absent.
            ColorStateList stateList = a.getColorStateList(0);
            strokeWidth = (int) a.getDimension(1, strokeWidth);

            if (stateList != null) {
                // A single custom colour replaces the palette. The length check in onDraw then
                // turns colour cycling off.
                colorSchemes = new int[1][3];
                int color = stateList.getDefaultColor();
                colorSchemes[0][0] = Color.red(color);
                colorSchemes[0][1] = Color.green(color);
                colorSchemes[0][2] = Color.blue(color);
            }

            a.recycle();
        }

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(0xFF, colorSchemes[0][0], colorSchemes[0][1], colorSchemes[0][2]));

        // currentRgb is a copy, so the in-place steps in adjustChannel leave the palette row
        // unchanged.
        currentRgb = Arrays.copyOf(colorSchemes[0], colorSchemes[0].length);
    }

    private void adjustChannel(int channel) {
        // Each call moves the channel by at most one unit toward the target, and only one of the
        // two branches can change it. For example, fading the red channel from 224 to 39 takes 185
        // frames.
        if (currentRgb[channel] > colorSchemes[colorIndex][channel]) {
            currentRgb[channel] -= 1;
        }

        if (currentRgb[channel] < colorSchemes[colorIndex][channel]) {
            currentRgb[channel] += 1;
        }
    }

    private void advanceColor() {
        adjustChannel(0);
        adjustChannel(1);
        adjustChannel(2);

        if (currentRgb[0] == colorSchemes[colorIndex][0]
            && currentRgb[1] == colorSchemes[colorIndex][1]
            && currentRgb[2] == colorSchemes[colorIndex][2]) {

            // This wraps through indices 0 to 3 of the default four-entry palette. advanceColor
            // runs only when the palette has more than one entry.
            if (colorIndex == 3) {
                colorIndex = 0;
            } else {
                colorIndex++;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (arcBounds == null) {
            return;
        }

        // The start angle moves 15 degrees per frame while the visible arc shrinks and 5 while it
        // grows, so the shrinking end appears to catch up.
        if (forward) {
            startAngle += 15;
        } else {
            startAngle += 5;
        }

        if (startAngle == 360) {
            startAngle = 1;
        }

        if (!forward) {
            sweepAngle -= 5;
        } else {
            sweepAngle += 5;
        }

        // Steps of 5 starting from 320 land exactly on 0, where the full 320-degree arc shows, and
        // on maxSweep, where the arc is empty.
        if (sweepAngle == 0 || sweepAngle == maxSweep) {
            forward = !forward;
        }

        if (colorSchemes.length > 1) {
            advanceColor();
        }

        paint.setColor(Color.argb(0xFF, currentRgb[0], currentRgb[1], currentRgb[2]));

        canvas.drawArc(arcBounds, startAngle, maxSweep - sweepAngle, false, paint);

        // Requesting a redraw from inside onDraw keeps the animation running for as long as the
        // view is drawn.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The oval is inset by the stroke width minus one pixel on every side so the thick stroke
        // stays inside the view.
        arcBounds = new RectF(strokeWidth - 1, strokeWidth - 1, w - strokeWidth + 1, h - strokeWidth + 1);
    }
}
