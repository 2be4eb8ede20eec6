/*
 * Radio button that, when either of two colour attributes is given in XML, gets a text colour
 * state list: one colour when pressed, focused or checked, and the other otherwise. The attributes
 * come from the FontTextView styleable.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.welvevik.vkfree.R;

public class FontRadioButton extends AppCompatRadioButton {

    public FontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
    }

    public FontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyAttributes(context, attrs);
    }

    protected void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);

            // 0x29A is a sentinel default. When both reads return it, neither attribute was set
            // and the existing text colour is kept.
            final int colorNormal = a.getColor(0, 0x29A);
            final int colorFocus = a.getColor(1, 0x29A);

            if (colorNormal != 0x29A || colorFocus != 0x29A) {

                // ColorStateList uses the first state set that matches, so this order matters and
                // the empty set last is the fallback. If only one attribute is given, the other
                // keeps the value 0x29A and is used as a colour.
                final int[] colors = new int[] {
                        colorFocus, // touch
                        colorFocus, // focus
                        colorFocus, // checked
                        colorNormal, // default
                    };

                final int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_checked},
                        new int[0]
                    };

                ColorStateList stateList = new ColorStateList(states, colors);

                setTextColor(stateList);
            }

            a.recycle();
        }

    }

}
