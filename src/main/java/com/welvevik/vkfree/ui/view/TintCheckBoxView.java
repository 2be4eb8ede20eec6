/*
 * A compat check box that shows an IconDrawable at its right side, sized to the drawable's
 * intrinsic dimensions.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class TintCheckBoxView extends AppCompatCheckBox {

    public TintCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initIcon(context, attrs);
    }

    protected void initIcon(Context context, AttributeSet attrs) {
        IconDrawable drawable = new IconDrawable(context);
        // setCompoundDrawables uses the bounds as they are, so they are set first or the drawable
        // would have no size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        setCompoundDrawables(null, null, drawable, null);
    }

    public TintCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initIcon(context, attrs);
    }
}
