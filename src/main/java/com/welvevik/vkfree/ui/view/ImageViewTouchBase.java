/*
 * Renders the drawable through one matrix, shown, built as base followed by user: base fits the
 * picture into the view at layout time, and user holds the zoom and pan from gestures. The gesture
 * callbacks change user and then call apply, which corrects user so the picture stays centred or
 * edge to edge before the image matrix is set. A new drawable resets user and requests a layout,
 * so base is recomputed for it.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its picture and lets the user zoom it (pinch, or double tap to zoom in and back) and move
 * the zoomed picture around, never past its edges. Taps still reach the click listener.
 */
public class ImageViewTouchBase extends AppCompatImageView {

    /**
     * User scale is kept between 1, the fitted size, and this value, so a pinch never shrinks the
     * picture below fit.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix base = new Matrix();
    private final Matrix user = new Matrix();
    private final Matrix shown = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The target is clamped before zooming: at scale 3 with a pinch factor of 1.5 the
                // target 4.5 becomes 4, so zoomBy gets 4 / 3.
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * d.getScaleFactor()));
                zoomBy(target / getScale(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll distances are the previous position minus the current one, so they
                // are negated to move the picture with the finger.
                user.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed in, the factor 1 / scale brings the picture back to its fitted size; at
                // fit, it doubles the size around the tapped point.
                zoomBy(getScale() > 1f ? 1f / getScale() : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only once a double tap is ruled out, so a double tap zooms without
                // also clicking.
                return performClick();
            }
        });
    }

    /**
     * Only uniform scales are applied to user, so its X scale is the whole zoom level.
     */
    private float getScale() {
        float[] v = new float[9];
        user.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        user.postScale(factor, factor, x, y);
        apply();
    }

    /** Keeps the picture on screen: centred along a side it does not fill, edge to edge along one it overfills. */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable's rectangle through the current matrices to see where the picture
        // would land, then shifts user to correct it and rebuilds shown.
        shown.set(base);
        shown.postConcat(user);
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        shown.mapRect(r);
        user.postTranslate(fix(r.left, r.right, getWidth()), fix(r.top, r.bottom, getHeight()));
        shown.set(base);
        shown.postConcat(user);
        setImageMatrix(shown);
    }

    private static float fix(float start, float end, int size) {
        // A picture no wider than the view is centred: a 1000 px view with the picture at 100 to
        // 700 gives (1000 - 700 - 100) / 2 = 100, moving it to 200 to 800.
        if (end - start <= size) {
            return (size - end - start) / 2;
        }
        // A wider picture is pulled back flush: spanning 50 to 1500 it shifts by -50; spanning
        // -600 to 900 in a 1000 px view it shifts by 100; if both edges lie outside the view it
        // stays.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable d = getDrawable();
        // Drawables without a positive intrinsic size cannot be fitted, so base is left as it was.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, right - left, bottom - top), Matrix.ScaleToFit.CENTER);
            apply();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // setImageDrawable can run from the superclass constructor, before the field initialisers,
        // when user is still null.
        if (user != null) {
            user.reset();
            // The layout pass recomputes base for the new drawable and applies the reset matrix.
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }
}
