/*
 * Declares callbacks for page selection, scroll offset, scroll state, reselection and page
 * changes.
 */
package app.ui.fragments;

public interface PageChangeListener {
    void onPageSelected2(int position);
    void onPageScrolled2(int offset);
    void onPageStateChanged(int state);
    void onPageReselected(int position);
    void onPageChanging(int position);
}
