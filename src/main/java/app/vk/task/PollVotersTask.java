/*
 * Fetches one page of users who voted for a single poll answer through polls.getVoters, optionally
 * limited to friends. The reply is a list of voter groups, one per answer. Since only one answer
 * id is sent, only the first group's users are returned.
 */
package app.vk.task;

import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKAnswerUsersArray;
import com.vk.sdk.api.model.VKApiAnswerUsers;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKUsersArray;

public class PollVotersTask extends ChainedTask<VKUsersArray> {

    private int pollId;
    private int ownerId;
    private long answerId;
    private boolean isBoard;
    private int offset;
    private int count;
    private boolean friendsOnly;

    public PollVotersTask(int pollId, int ownerId, long answerId, boolean isBoard, int offset, int count) {
        this.pollId = pollId;
        this.ownerId = ownerId;
        this.answerId = answerId;
        this.isBoard = isBoard;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKUsersArray call() throws ExceptionWithErrorCode {
        // isBoard is sent as the string "1" or "0", and the fields parameter uses the model's
        // default user field set.
        VKParameters params = VKParameters.from(
            "poll_id", pollId,
            "owner_id", ownerId,
            "answer_ids", answerId,
            "is_board", isBoard ? "1" : "0",
            "offset", offset,
            "count", count,
            "fields", VKApiUser.FIELDS_DEFAULT);
        // setFriendsOnly must be called before the task runs for this filter to be added.
        if (friendsOnly) {
            params.put("filter", "friends");
        }

        Object response = MessageText.executeRequest(VKApi.polls().getVoters(params));
        if (response != null && response instanceof VKAnswerUsersArray) {
            //noinspection RedundantCast
            VKList<VKApiAnswerUsers> list = (VKAnswerUsersArray) response;
            // An empty list gives null rather than an empty array, as a null or mistyped reply
            // does.
            if (list.size() > 0) {
                return list.get(0).users;
            }
        }

        return null;
    }

    public void setFriendsOnly(boolean friendsOnly) {
        this.friendsOnly = friendsOnly;
    }
}
