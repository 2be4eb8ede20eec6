/*
 * Loads one poll by owner and poll id through polls.getById and returns it, or null when the
 * result is not a VKApiPoll.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiPoll;

import app.util.MessageText;

public class PollByIdTask extends ChainedTask<VKApiPoll> {
    private int ownerId;
    private int pollId;
    private boolean isBoard;

    public PollByIdTask(int ownerId, int pollId, boolean isBoard) {
        super();
        this.ownerId = ownerId;
        this.pollId = pollId;
        this.isBoard = isBoard;
    }

    @Override
    public VKApiPoll call() throws ExceptionWithErrorCode {
        // is_board is always sent, as the string 1 for a board poll and 0 otherwise.
        VKParameters vkParameters = VKParameters.from(
                "owner_id", ownerId,
                "poll_id", pollId,
                "is_board", isBoard ? "1" : "0"
        );

        Object r = MessageText.executeRequest(VKApi.polls().getById(vkParameters));
        if (r == null || !(r instanceof VKApiPoll)) {
            return null;
        }

        return (VKApiPoll) r;
    }
}
