/*
 * A frame layout that lets the user drag its first child up or down and either fling it off screen
 * or let it snap back. A ViewDragHelper handles the touches; DragCallback limits movement to the
 * vertical axis, picks where the child settles on release, and reports progress and the outcome to
 * an OnSwipeListener. computeScroll advances the settle animation each frame, and the locked flag
 * turns off all touch handling.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewGroupCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeToCloseLayout extends FrameLayout {
    /**
     * Also used as the base of the minimum fling velocity, scaled by screen density in init.
     */
    private int settleDuration = 400;

    private ViewDragHelper dragHelper;

    OnSwipeListener swipeListener = null;

    boolean locked;

    /**
     * Compared against the release velocity in onViewReleased, in the same units the drag helper
     * reports.
     */
    float velocityThreshold = 5f;

    /**
     * Fraction of the layout height; with 0.3 and a height of 1000 the child must be dragged past
     * 300 px up or down to close without a fling.
     */
    float distanceThreshold = 0.3f;

    public interface OnSwipeListener {

        void onDragStateChanged(int state);

        void onSwipeProgress(float progress);

        void onSwipeClosed();

        void onSwipeCanceled();

    }

    public SwipeToCloseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private void init() {
        dragHelper = ViewDragHelper.create(this, new DragCallback());

        float density = getResources().getDisplayMetrics().density;

        // On a density of 2 this gives a minimum velocity of 800.
        dragHelper.setMinVelocity(settleDuration * density);
        // top and bottom edges
        dragHelper.setEdgeTrackingEnabled(12);
        // With splitting off, a second finger cannot start a separate gesture on another child
        // while a drag is in progress.
        ViewGroupCompat.setMotionEventSplittingEnabled(this, false);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Moves the child one step further toward its settle target and asks for another frame
        // until the animation ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        boolean interceptForDrag = false;
        // Any exception from the drag helper is swallowed so that the touch stream passes to the
        // children and does not crash.
        try {
            interceptForDrag = dragHelper.shouldInterceptTouchEvent(ev);

            return interceptForDrag && !locked;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        try {
            dragHelper.processTouchEvent(event);
            // Returning true keeps the remaining events of the gesture coming to this layout.
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child may be captured; the drag-state code reads child 0, so the layout expects
            // a single child.
            return true;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Lets the child move at most one full layout height above or below its rest position.
            // Horizontal position is left to the default callback, which keeps it unchanged.
            return clampPosition(top, -getHeight(), getHeight());
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            int finalTop = 0;
            final int top = releasedChild.getTop();
            final int topThreshold = (int) (getHeight() * distanceThreshold);
            final boolean isVelocityXEnough = Math.abs(xvel) > velocityThreshold;
            final int height = getHeight();

            if (yvel > 0) {
                // A downward fling closes only when the horizontal speed stays under the
                // threshold; a mostly sideways fling falls back to the distance check. For
                // example, with height 1000, top 350 and yvel 0, the child settles at 1000.
                if ((Math.abs(yvel) > velocityThreshold && !isVelocityXEnough) || top > topThreshold) {
                    finalTop = height;
                }
            } else if (yvel < 0) {
                if ((Math.abs(yvel) > velocityThreshold && !isVelocityXEnough) || top < -topThreshold) {
                    finalTop = -height;
                }
            } else {
                if (top > topThreshold) {
                    finalTop = height;
                } else if (top < -topThreshold) {
                    finalTop = -height;
                }
            }

            // The left position is kept, so the child slides only vertically to the chosen top (0
            // means snap back).
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), finalTop);

            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            if (swipeListener != null) {
                swipeListener.onDragStateChanged(state);
                // idle
                if (state == 0) {
                    // Once the motion stops, a child back at top 0 means the swipe was canceled;
                    // any other top means it settled off screen.
                    if (getChildAt(0).getTop() == 0) {
                        swipeListener.onSwipeCanceled();
                    } else {
                        swipeListener.onSwipeClosed();
                    }
                }
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Progress is 1 at rest and falls to 0 one full height away: a top of -250 in a height
            // of 1000 gives 0.75.
            float percentage = 1 - (Math.abs(top) / (float) getHeight());
            if (swipeListener != null) {
                swipeListener.onSwipeProgress(percentage);
            }
        }

    }

    private static int clampPosition(int pos, int minValue, int maxValue) {
        return clamp(pos,
                minValue,
                maxValue
        );
    }

    /**
     * Release velocity above which a vertical fling settles the child off screen.
     *
     * @param velocityThreshold velocity compared with the release velocity
     */
    public void setVelocityThreshold(float velocityThreshold) {
        this.velocityThreshold = velocityThreshold;
    }

    /**
     * Part of the layout height the child must be dragged past to settle off screen.
     *
     * @param distanceThreshold fraction of the height 0..1f
     */
    public void setDistanceThreshold(float distanceThreshold) {
        this.distanceThreshold = distanceThreshold;
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Prevent swiping.
     *
     * @param locked
     *            <code>true</code> to prevent this from handling touch events.
     */
    public void setIsLocked(boolean locked) {
        this.locked = locked;
        // Also stops any drag or settle in progress, so locking in mid-gesture does not leave the
        // helper tracking pointers.
        dragHelper.abort();
    }

}
