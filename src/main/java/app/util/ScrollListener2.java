package app.util;

/** Told by a {@link com.welvevik.vkfree.ui.view.ScrollViewExt} each time it scrolls: new and old positions. */
public interface ScrollListener2 {

    void onScrollChanged(int l, int t, int oldl, int oldt);
}
