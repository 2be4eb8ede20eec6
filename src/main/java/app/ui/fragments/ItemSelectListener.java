/*
 * Callback contract for reporting that a list item was selected or viewed.
 */
package app.ui.fragments;

public interface ItemSelectListener
{
    void onItemSelected(int position);
    void onItemViewed(int position);
}
