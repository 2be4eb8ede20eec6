/*
 * Forwards every scroll of the view to one listener that can be set or replaced at any time; the
 * superclass handles the scroll first, then the listener gets the new and old offsets, and with no
 * listener set nothing is reported.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.util.ScrollListener2;

/** A ScrollView that tells a listener each time it scrolls. */
public class ScrollViewExt extends ScrollView {

    private ScrollListener2 listener;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScrollListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
