/*
 * Tints a compat button's background with a base color or a darker pressed shade, reading the base
 * from the same ColoredButton styleable attribute as ColoredButton. setColor stores the base,
 * derives the pressed shade and applies the base. onTouchEvent then swaps between the base and the
 * pressed shade.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.welvevik.vkfree.R;

public class ColoredYaButton extends AppCompatButton {
    private int color;
    private int pressedColor;

    public ColoredYaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public ColoredYaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    /**
     * Scales the HSV value by 0.8, so 0.5 becomes 0.4, and returns an opaque color.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColoredButton, defStyle, 0);

        if (a == null) {
            return;
        }

        // Without the attribute, the background stays untinted until setColor is called.
        if (a.hasValue(0)) {
            setColor(a.getColor(0, 0));
        }

        a.recycle();
    }

    private void applyTint(int color) {
        Drawable background = getBackground();
        if (background != null) {
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs whether or not the view is enabled. ACTION_UP restores the base color and any other
        // action shows the pressed shade.
        applyTint(event.getAction() == MotionEvent.ACTION_UP ? color : pressedColor);
        invalidate();
        return super.onTouchEvent(event);
    }

    public void setColor(int color) {
        this.color = color;
        pressedColor = darkenColor(color);

        applyTint(color);
        invalidate();
    }

}
