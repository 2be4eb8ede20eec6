/*
 * Callbacks through which a host activity receives counts of groups, friend requests and messages.
 */
package app.communities;

public interface CountersHost {
    void setGroupsCount(int count);
    void setFriendRequestsCount(int count);
    void setMessagesCount(int count);
}
