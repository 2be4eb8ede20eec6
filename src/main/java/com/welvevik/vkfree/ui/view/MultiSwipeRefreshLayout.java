/*
 * Refresh layout that draws an optional XML drawable over its content and lets a callback decide
 * whether the child can scroll up or down. The callback overrides the parent's own checks only
 * while one is set.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.welvevik.vkfree.ui.refresh.SwipeRefreshLayout;

import com.welvevik.vkfree.R;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private Drawable background;
    private CanChildScrollCallback scrollCallback;

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Styleable entry 0 is the overlay drawable. Setting its callback lets it invalidate this
        // view, and setWillNotDraw(false) makes the layout run its own draw.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiSwipeRefreshLayout, 0, 0);
        background = a.getDrawable(0);
        if (background != null) {
            background.setCallback(this);
            setWillNotDraw(false);
        }
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // The drawable is drawn after super.draw, so it lies on top of the children.
        super.draw(canvas);
        if (background != null) {
            final Drawable bg = background;
            bg.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (background != null) {
            final Drawable bg = background;
            // The drawable's bounds follow the view's size and are set only when that size
            // changes.
            bg.setBounds(0, 0, w, h);
        }
    }

    public interface CanChildScrollCallback {

        boolean canChildScrollUp();

        boolean canChildScrollDown();

    }

    /**
     * A set callback fully replaces the parent's check, and setting it back to null restores the
     * parent's check.
     */
    @Override
    public boolean canChildScrollUp() {
        if (scrollCallback != null) {
            return scrollCallback.canChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean canChildScrollDown() {
        if (scrollCallback != null) {
            return scrollCallback.canChildScrollDown();
        }
        return super.canChildScrollDown();
    }

    public void setCanChildScrollCallback(CanChildScrollCallback cb) {
        scrollCallback = cb;
    }

}
