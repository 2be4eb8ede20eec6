/*
 * Text view with the same optional two-colour state list as FontRadioButton, minus the checked
 * state. It also has a second "track" listener that runs before normal click handling on both
 * click entry points.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welvevik.vkfree.R;

public class FontTextView extends AppCompatTextView {

    private OnClickListener clickListener;

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyAttributes(context, attrs);
    }

    protected void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);

            // 0x29A marks an unset attribute. Only when both reads return it is the text colour
            // left alone.
            final int colorNormal = a.getColor(0, 0x29A);
            final int colorFocus = a.getColor(1, 0x29A);

            if (colorNormal != 0x29A || colorFocus != 0x29A) {

                final int[] colors = new int[] {
                        colorFocus, // touch
                        colorFocus, // focus
                        colorNormal, // default
                    };

                final int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[0]
                    };

                ColorStateList stateList = new ColorStateList(states, colors);

                setTextColor(stateList);
            }

            a.recycle();
        }

    }

    /**
     * Only one track listener is kept, and passing null turns it off.
     */
    public void setTrackClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The track listener runs first, then normal click handling. It fires even when no regular
     * OnClickListener is set.
     */
    @Override
    public boolean callOnClick() {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
        return super.callOnClick();
    }

    @Override
    public boolean performClick() {
        // performClick is the path used by touch and accessibility clicks, so the track listener
        // fires there as well as in callOnClick.
        if (clickListener != null) {
            clickListener.onClick(this);
        }
        return super.performClick();
    }
}
