package com.welvevik.vkfree.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's pull-to-refresh: androidx's, with the spinner movable below a header laid over the list, and a
 * hook telling whether the content can still scroll down.
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    private final int baseStart;
    private final int baseEnd;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseStart = getProgressViewStartOffset();
        baseEnd = getProgressViewEndOffset();
    }

    /** Shows the spinner {@code y} pixels lower, below a header bar that covers the top of the list. */
    public void setProgressTranslationY(int y) {
        setProgressViewOffset(false, baseStart + y, baseEnd + y);
    }

    public boolean canChildScrollDown() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!child.getClass().getSimpleName().equals("CircleImageView")) {
                return child.canScrollVertically(1);
            }
        }
        return false;
    }
}
