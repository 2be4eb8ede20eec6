/*
 * Adds a trackball-scroll flag to ImageViewTouchBase, stored by setEnableTrackballScroll, and no
 * other behaviour.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewTouch extends ImageViewTouchBase {

    private boolean trackballScrollEnabled;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableTrackballScroll(boolean enabled) {
        trackballScrollEnabled = enabled;
    }

}
