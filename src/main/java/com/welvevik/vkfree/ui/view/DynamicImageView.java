/*
 * Measures an image to the full offered width and a height that keeps the drawable's aspect ratio,
 * but never less than the offered height; without a drawable it measures normally.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class DynamicImageView extends BaseImageView {

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 1080 and a 400x300 drawable give ceil(1080*300/400) = 810,
            // and the larger of 810 and the spec height is used.
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());

            setMeasuredDimension(width, Math.max(MeasureSpec.getSize(heightMeasureSpec), height));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
