/*
 * Draws a filled disc, a full ring in the secondary colour, and over that ring an arc in the
 * primary colour whose sweep grows with the level, clamped to max. onLevelChange redraws on every
 * level change, so a caller moves the progress just by setting the level.
 */
package com.welvevik.vkfree.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The record button: a disc in the background colour inside a ring whose track is the secondary colour and which
 * fills with the primary colour as the level (milliseconds recorded) goes up to the maximum.
 */
public class RecordProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int stroke;
    private final int max;
    private final int secondaryColor;
    private final int primaryColor;
    private final int backgroundColor;

    public RecordProgressDrawable(int stroke, int max, int secondaryColor, int primaryColor, int backgroundColor) {
        this.stroke = stroke;
        this.max = max;
        this.secondaryColor = secondaryColor;
        this.primaryColor = primaryColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Insetting by half the stroke keeps the ring's stroke, centred on this rectangle, inside
        // the bounds.
        float half = stroke / 2f;
        RectF ring = new RectF(b.left + half, b.top + half, b.right - half, b.bottom - half);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // The disc sits a full stroke inside the ring's centre line, leaving a gap of half a
        // stroke between disc and ring.
        canvas.drawOval(new RectF(ring.left + stroke, ring.top + stroke, ring.right - stroke, ring.bottom - stroke), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(secondaryColor);
        canvas.drawOval(ring, paint);
        paint.setColor(primaryColor);
        // The arc starts at -90 degrees, the top, and sweeps clockwise: with max 60000 and level
        // 15000 it covers 90 degrees, and levels above max draw the full circle.
        canvas.drawArc(ring, -90, 360f * Math.min(getLevel(), max) / max, false, paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells the caller the look changed with the level.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
