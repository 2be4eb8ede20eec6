/*
 * Tints a text view's background drawable with a base color, a darker pressed shade and a
 * desaturated disabled shade derived from it. The base comes from the first ColoredButton
 * styleable attribute at inflation or from setColor, which recomputes both shades. onTouchEvent
 * and setEnabled then switch among the three. SRC_ATOP keeps the drawable's transparent areas
 * uncovered.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welvevik.vkfree.R;

public class ColoredButton extends FontTextView {
    private int color;
    private int pressedColor;
    private int disabledColor;

    public ColoredButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, 0);
    }

    public ColoredButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Scales the HSV value by 0.8, so a value of 1.0 becomes 0.8. The input alpha is dropped, so
     * the result is opaque.
     */
    public static int darkenColor(final int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }

    /**
     * Scales the HSV saturation by 0.2, so 0.5 becomes 0.1, and keeps hue and value. The result is
     * opaque here too.
     */
    public static int desaturateColor(int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] *= 0.2f; // desaturate
        return Color.HSVToColor(hsv);
    }

    private void readAttributes(final Context context, final AttributeSet attrs, final int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColoredButton, defStyle, 0);

        if (a == null) {
            return;
        }

        // Without the attribute, color stays 0 and no tint is applied until setColor is called.
        if (a.hasValue(0)) {
            setColor(a.getColor(0, 0));
        }

        a.recycle();
    }

    private void applyTint(final int color) {
        final Drawable background = getBackground();
        if (background != null) {
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A disabled view keeps its disabled tint. ACTION_UP restores the base color and any other
        // action shows the pressed shade.
        if (isEnabled()) {
            applyTint(event.getAction() == MotionEvent.ACTION_UP ? color : pressedColor);
            invalidate();
        }

        return super.onTouchEvent(event);
    }

    public void setColor(final int color) {
        this.color = color;
        pressedColor = darkenColor(color);
        disabledColor = desaturateColor(color);

        applyTint(color);
        invalidate();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        applyTint(enabled ? color : disabledColor);
        invalidate();
    }
}
