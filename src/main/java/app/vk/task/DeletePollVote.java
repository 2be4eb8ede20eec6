/*
 * Removes a vote from a poll answer and returns the server's integer result, or null when the
 * request fails or its result cannot be read.
 */
package app.vk.task;

import app.util.AppLog;
import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletePollVote extends ChainedTask<Integer> {
    private int ownerId;
    private int pollId;
    private long answerId;
    private boolean isBoard;

    public DeletePollVote(int ownerId, int pollId, long answerId, boolean isBoard) {
        this.ownerId = ownerId;
        this.pollId = pollId;
        this.answerId = answerId;
        this.isBoard = isBoard;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        // The board flag is sent as 1 or 0, and the answer id is passed as a long while the other
        // ids are ints.
        VKParameters params = VKParameters.from("owner_id", ownerId, "poll_id", pollId, "answer_id", answerId, "is_board", isBoard ? 1 : 0);

        Object response = MessageText.executeRequest(VKApi.polls().deleteVote(params));
        // A null or non-JSON result gives null; a JSONException is logged with code 1024 and also
        // gives null.
        if (response != null && response instanceof JSONObject) {
            try {
                return ((JSONObject) response).getInt("response");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }

        return null;
    }
}
