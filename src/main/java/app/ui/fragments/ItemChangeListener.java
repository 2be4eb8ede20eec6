/*
 * Callback contract for reporting that a list item changed or was removed.
 */
package app.ui.fragments;

public interface ItemChangeListener
{
    void onItemChanged(int position);
    void onItemRemoved(int position);
}
