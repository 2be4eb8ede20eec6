/*
 * Callback contract for reporting an updated item by its new list position.
 */
package app.ui.fragments;

public interface ItemUpdateListener
{
    void onItemUpdated(int newPosition);
}
