/*
 * Deletes a wall comment and returns the integer under "response" in the reply, or null when the
 * body is missing, is not a JSONObject, or has no readable integer there.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.MessageText;

public class DeleteCommentTask extends ChainedTask<Integer> {
    private int ownerId;
    private int commentId;

    public DeleteCommentTask(int ownerId, int commentId) {
        this.ownerId = ownerId;
        this.commentId = commentId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("owner_id", ownerId, "comment_id", commentId);

        Integer result = null;
        Object body = MessageText.executeRequest(VKApi.wall().deleteComment(parameters));
        // A body of any other type falls through with result still null, so callers get the same
        // null as on failure.
        if (body != null && (body instanceof JSONObject)) {
            try {
                result = ((JSONObject)body).getInt("response");
            } catch (JSONException e) {
                // A parse failure is logged and returned as null rather than thrown.
                AppLog.errorWithThrowable(1024, e);
                return null;
            }
        }

        return result;
    }
}
