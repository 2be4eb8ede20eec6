/*
 * Draws a check box mark that follows the drawable state: onStateChange sets checked when the
 * state set contains state_checked, and redraws only when that changes. draw then paints a rounded
 * square inset by the stroke width, either outlined in grey or filled with the accent colour and
 * crossed by a white tick. The intrinsic size is 20 dp, and the accent colour comes from the
 * theme's colorAccent, with a fixed colour used when that attribute does not resolve.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The check mark a check box shows at its end: an empty rounded square, filled with the theme's accent colour and
 * a white tick when the box is checked.
 */
public class IconDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final int accentColor;
    /**
     * Set only through onStateChange; draw reads it to pick the style and colours.
     */
    private boolean checked;

    public IconDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 this gives 40 px, and the stroke set below is 4 px.
        size = Math.round(20 * density);
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme lacks colorAccent, and the literal colour
        // is used then.
        accentColor = context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, tv, true) ? tv.data : 0xff5181b8;
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float inset = paint.getStrokeWidth();
        // Insetting by the full stroke width keeps the stroke inside the bounds: a 40 px bounds
        // with a 4 px stroke gives a 32 px box, with corner radius 32 / 6, about 5.3 px.
        RectF box = new RectF(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
        float corner = box.width() / 6;
        // FILL_AND_STROKE makes the filled square cover the same outer edge as the unchecked
        // outline, so the size does not jump when checked.
        paint.setStyle(checked ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        paint.setColor(checked ? accentColor : 0xff8a8a8a);
        canvas.drawRoundRect(box, corner, corner, paint);
        if (checked) {
            Path tick = new Path();
            // The tick runs through three points at fixed fractions of the box, so it scales with
            // whatever bounds the drawable is given.
            tick.moveTo(box.left + box.width() * 0.22f, box.top + box.height() * 0.52f);
            tick.lineTo(box.left + box.width() * 0.42f, box.top + box.height() * 0.72f);
            tick.lineTo(box.left + box.width() * 0.78f, box.top + box.height() * 0.32f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffffff);
            canvas.drawPath(tick, paint);
        }
    }

    @Override
    public boolean isStateful() {
        // Views only pass their state to drawables that report true here, so without it
        // onStateChange would never run.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean now = false;
        for (int s : state) {
            // state holds every active state at once; any entry equal to state_checked sets now.
            now |= s == android.R.attr.state_checked;
        }
        if (now == checked) {
            // Returning false when nothing changed skips the redraw.
            return false;
        }
        checked = now;
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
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
