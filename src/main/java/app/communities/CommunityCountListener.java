/*
 * Lets a host activity receive member counts, split by friends-only.
 */
package app.communities;

public interface CommunityCountListener {
    void onFriendsCountChanged(int count);

    void onCommunitiesCountChanged(int count);
}
