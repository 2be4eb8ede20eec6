package app.util;

/** A host told how far the content of its screen has scrolled ({@code scrollY}) and by how much this step ({@code dy}). */
public interface ScrollListener {

    void onScrolled2(int scrollY, int dy);

    default void onScroll(int scrollY, int dy) {
        onScrolled2(scrollY, dy);
    }

    default void onContentScrolled(int scrollY, int dy) {
        onScrolled2(scrollY, dy);
    }

    default void onListScrolled(int scrollY, int dy) {
        onScrolled2(scrollY, dy);
    }
}
