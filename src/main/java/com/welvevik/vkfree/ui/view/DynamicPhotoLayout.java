/*
 * A FrameLayout that adds only a three-argument constructor and no behaviour of its own.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DynamicPhotoLayout extends FrameLayout {

    public DynamicPhotoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
