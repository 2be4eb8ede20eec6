/*
 * An image view that tints its image by pressed and focused state. The constructors read a default
 * and a pressed color from its styled attributes into a ColorStateList; each drawable-state change
 * looks up the color for the current state and applies it as a color filter. setColorFilter with a
 * list replaces the states and applies them at once.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.welvevik.vkfree.R;

public class TintImageView extends AppCompatImageView {

    private ColorStateList tintStates;

	public TintImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

        initTint(context, attrs, 0);
	}

	public TintImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        initTint(context, attrs, defStyle);
	}

    private void initTint(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintImageView, defStyle, 0);

        // Both colors fall back to black when the attribute is absent; focused reuses the pressed
        // color.
        int colorDefault = a.getColor(0, Color.BLACK);
        int colorPressed = a.getColor(1, Color.BLACK);
        int colorFocused = colorPressed;

        int[] colors = new int[] {colorPressed, colorFocused, colorDefault};
        // A ColorStateList returns the color of the first set that matches, so the empty default
        // set must stay last or it would match every state.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] { android.R.attr.state_focused},
                new int[] { } // default
        };

        tintStates = new ColorStateList(states, colors);

        // The TypedArray is recycled only after both colors are read.
        a.recycle();
    }

    private void applyTint() {
        ColorStateList colors = tintStates;
        setColorFilter(colors.getColorForState(getDrawableState(), 0));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (tintStates != null && tintStates.isStateful()) {
            applyTint();
        }
    }

    public void setColorFilter(ColorStateList color) {
        tintStates = color;
        // The matching color is applied now instead of waiting for the next state change.
        super.setColorFilter(color.getColorForState(getDrawableState(), 0));
    }
}
