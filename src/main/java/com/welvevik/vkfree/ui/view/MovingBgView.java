/*
 * Image view drawn shifted horizontally by offsetX. getDeltaW reports half of how much the
 * drawable, scaled to the view's height, is wider than the screen.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.DimensionUtils;

public class MovingBgView extends AppCompatImageView {

    private int deltaWidth;
    private int offsetX;

    public MovingBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
    }

    public int getDeltaW() {
        int w = 0;

        Drawable d = getDrawable();
        // The result is cached once nonzero, and a zero result is computed again on the next call.
        // For example, a 2000x1000 drawable in a 500px-high view scales to 1000 wide, and with a
        // 720px screen that gives (1000-720)/2 = 140.
        if (d != null && deltaWidth == 0) {
            float scale = ((float) getHeight()) / d.getMinimumHeight();

            w = ((int) (d.getMinimumWidth() * scale) - DimensionUtils.getScreenWidth()) / 2;
            deltaWidth = w;
        }

        return deltaWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore limit the translation to this image's drawing.
        canvas.save();
        canvas.translate(offsetX, 0);
        super.onDraw(canvas);
        canvas.restore();
    }

}
