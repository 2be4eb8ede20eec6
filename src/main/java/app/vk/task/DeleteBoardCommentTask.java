/*
 * Deletes one comment from a community discussion topic through board.deleteComment. Returns the
 * integer under "response" in the JSON reply. Returns null when the reply is missing, is not a
 * JSONObject or lacks that integer.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.MessageText;

public class DeleteBoardCommentTask extends ChainedTask<Integer> {
    private int groupId;
    private int topicId;
    private int commentId;

    public DeleteBoardCommentTask(int groupId, int topicId, int commentId) {
        this.groupId = groupId;
        this.topicId = topicId;
        this.commentId = commentId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        // The group id is sent exactly as given, with no Math.abs as in CommunityProfileTask, so a
        // negative id stays negative.
        VKParameters params = VKParameters.from(
                "group_id", groupId,
                "topic_id", topicId,
                "comment_id", commentId);

        VKRequest request = VKApi.board().deleteComment(params);
        Object response = MessageText.executeRequest(request);
        if (response != null && response instanceof JSONObject) {
            JSONObject obj = (JSONObject) response;
            try {
                // A JSONException here is logged with code 1024 and swallowed, so the method falls
                // through to return null.
                return obj.getInt("response");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }

        return null;
    }
}
