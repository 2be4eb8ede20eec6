/*
 * Lists the members of one community in batches of 20 through VkSession, optionally only friends,
 * reusing UsersListFragment for loading and display. The community id is read from the arguments
 * in onActivityCreated. After the first page, totalItemCount is sent to a CommunityCountListener
 * host through the friends or the general callback, depending on friendsOnly.
 */
package app.communities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import api.VkSession;

import app.ui.fragments.UsersListFragment;

public class CommunityMembersFragment extends UsersListFragment {
    private int communityId;

    /**
     * Stores the id, the extra top padding and the friends-only flag as arguments for the base
     * class and onActivityCreated.
     */
    public static CommunityMembersFragment newInstance(int id, int topPadding, boolean isFriends) {
        CommunityMembersFragment fragment = new CommunityMembersFragment();

        Bundle args = new Bundle();
        args.putInt("arg.community_id", id);
        args.putInt("arg.extra_top_padding", topPadding);
        args.putBoolean("arg.friends_only", isFriends);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onFirstPageLoaded(Object items) {
        super.onFirstPageLoaded(items);
        FragmentActivity parent = getActivity();
        if (parent == null || !(parent instanceof CommunityCountListener)) {
            return;
        }
        if (friendsOnly) {
            ((CommunityCountListener) parent).onFriendsCountChanged(totalItemCount);
        } else {
            ((CommunityCountListener) parent).onCommunitiesCountChanged(totalItemCount);
        }
    }

    /**
     * Resets skippedCount whenever a fresh listing starts from 0.
     */
    @Override
    public String makeRequestTag(boolean firstPage) {
        skippedCount = 0;
        return VkSession.fetchCommunityMembers(communityId, 0, 20, friendsOnly, commandReceiver);
    }

    /**
     * The next batch starts at the number of shown items plus skippedCount; for example, 18 shown
     * and 2 skipped request from 20.
     */
    @Override
    public String makeSecondRequestTag() {
        return VkSession.fetchCommunityMembers(communityId, adapter.getItemCount() + skippedCount, 20, friendsOnly, commandReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        communityId = getArguments().getInt("arg.community_id");
    }
}
