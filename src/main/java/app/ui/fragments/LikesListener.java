/*
 * Callbacks for liking, unliking and opening the likers of an item by its id.
 */
package app.ui.fragments;

public interface LikesListener {
    void onLike(int itemId);

    void onUnlike(int itemId);

    void onLikesOpen(int itemId);
}
