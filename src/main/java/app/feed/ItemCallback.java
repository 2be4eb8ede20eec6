/*
 * Callbacks for link remove, action or edit requests and position changes.
 */
package app.feed;

public interface ItemCallback {
   void onLinkRemove(String link, boolean allVisible);

   void onLinkAction(String link, boolean allVisible);

   void onLinkEdit(String link, boolean allVisible);

    void onPositionChanged(int position);
}
