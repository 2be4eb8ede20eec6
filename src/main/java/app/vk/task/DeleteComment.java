/*
 * Deletes one video comment, given by owner id and comment id, and returns the integer the server
 * puts under "response", or null on failure.
 */
package app.vk.task;

import app.util.AppLog;
import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteComment extends ChainedTask<Integer> {
    private int ownerId;
    private int commentId;

    public DeleteComment(int ownerId, int commentId) {
        this.ownerId = ownerId;
        this.commentId = commentId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("owner_id", ownerId, "comment_id", commentId);

        Object response = MessageText.executeRequest(VKApi.video().deleteComment(params));
        // A null or non-JSON result gives null, and a JSONException while reading the value is
        // logged with code 1024 and also gives null.
        if( response != null && response instanceof JSONObject) {
            try {
                return ((JSONObject) response).getInt("response");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }

        return null;
    }
}
