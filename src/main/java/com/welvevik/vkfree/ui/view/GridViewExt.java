/*
 * Grid view that overrides the protected computeVerticalScrollOffset as public, so outside code
 * can read the scroll offset; its value is unchanged.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewExt extends GridView {

    public GridViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

}
