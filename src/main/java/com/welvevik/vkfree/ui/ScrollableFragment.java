package com.welvevik.vkfree.ui;

/**
 * A screen shown in a {@link RefreshFabActivity}: the host drives its refresh, its fab and its top margin.
 */
public interface ScrollableFragment extends RefreshFabActivity.Presenter {

    default void onShown() {
    }

    default void onHidden() {
    }

    default boolean canScrollUp() {
        return false;
    }

    default void onRefresh() {
        refresh();
    }

    default void reload() {
    }

    default void pickAlbum() {
    }

    default void scrollToTop() {
    }

    default void setTopMargin(int topMargin) {
    }
}
