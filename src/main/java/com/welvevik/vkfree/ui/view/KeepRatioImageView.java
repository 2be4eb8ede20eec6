/*
 * Image view measured from stored real dimensions. With keepSize it uses exactly those pixels;
 * without it, it uses the full offered width and a height scaled by the same ratio. It measures
 * normally until both dimensions are positive.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class KeepRatioImageView extends AppCompatImageView {

    private int realHeight;
    private int realWidth;
    private boolean keepSize;

    public KeepRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getRealHeight() {
        return realHeight;
    }

    public int getRealWidth() {
        return realWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (realHeight <= 0 || realWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int w = realWidth;
        int h = realHeight;
        if (!keepSize) {
            w = MeasureSpec.getSize(widthMeasureSpec);
            // For example, real dimensions of 800x600 and an offered width of 1080 give 1080*0.75
            // = 810. The setters only store values, so a change takes effect at the next measure
            // pass.
            h = (int) (w * ((float) realHeight / (float) realWidth));
        }

        setMeasuredDimension(w, h);
    }

    public void setKeepSize(boolean keepSize) {
        this.keepSize = keepSize;
    }

    public void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    public void setRealWidth(int realWidth) {
        this.realWidth = realWidth;
    }

}
