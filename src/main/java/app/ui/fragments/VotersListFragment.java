/*
 * Lists the users who voted for one poll answer, paging through them 20 at a time with
 * VkSession.fetchPollVoters. The vote holder passed to newInstance is read back in
 * onActivityCreated. It supplies the owner, poll, answer and board flag for every request.
 */
package app.ui.fragments;

import android.os.Bundle;

import api.VkSession;
import app.util.AppLog;
import com.welvevik.vkfree.commands.AddVoteCommand;

public class VotersListFragment extends UsersListFragment {

    private AddVoteCommand.VoteHolder voteHolder;

    public static VotersListFragment newInstance(AddVoteCommand.VoteHolder voteHolder, int paddingTop, boolean isFriendsOnly) {
        VotersListFragment fragment = new VotersListFragment();

        Bundle args = new Bundle();

        AppLog.recordCrash("VotersListFragment newInstance()");

        args.putParcelable("arg.VOTE_HOLDER", voteHolder);
        args.putInt("arg.extra_top_padding", paddingTop);
        args.putBoolean("arg.friends_only", isFriendsOnly);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        voteHolder = getArguments().getParcelable("arg.VOTE_HOLDER");
    }

    @Override
    public String makeRequestTag(boolean force) {
        // Loading the first page resets the skipped count, so the next page starts right after the
        // items shown.
        skippedCount = 0;
        return VkSession.fetchPollVoters(voteHolder.ownerId, voteHolder.pollId, voteHolder.answerId, voteHolder.isBoard,
                0, 20,
                friendsOnly, commandReceiver);
    }

    @Override
    public String makeSecondRequestTag() {
        // The offset counts both shown and skipped items; with 40 shown and 3 skipped, the next
        // request asks for 20 voters from offset 43.
        return VkSession.fetchPollVoters(voteHolder.ownerId, voteHolder.pollId, voteHolder.answerId, voteHolder.isBoard,
                adapter.getItemCount() + skippedCount, 20,
                friendsOnly, commandReceiver);
    }
}
