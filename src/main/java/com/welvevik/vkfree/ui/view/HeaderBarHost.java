package com.welvevik.vkfree.ui.view;

/** An activity whose header bar collapses over the scrolled content of its fragment. */
public interface HeaderBarHost {

    int getHeaderBarGap();

    int getHeaderHeight();

    int getToolbarHeight();

    int getStatusBarHeight();

    int getScrollOffset();

    int getSavedScrollY();
}
