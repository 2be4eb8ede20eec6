/*
 * Posts a comment, optionally as a reply, under a wall post through wall.addComment.
 * BaseCommentTask handles the parameters and attachments, and this class parses the new comment id
 * from the reply.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
/**
 * Add a comment to wall post.
 * In response to server we should receive comment id.
 */
public class AddWallCommentTask extends BaseCommentTask {

    public AddWallCommentTask(int ownerId, int commentId, String message, List<String> attachments, int replyTo) {
        super(ownerId, commentId, message, attachments);

        // replyTo is passed on through setReplyToComment once the base class has stored the other
        // arguments.
        setReplyToComment(replyTo);
    }

    @Override
    protected VKRequest createRequest(VKParameters parameters) {
        return VKApi.wall().addComment(parameters);
    }

    @Override
    protected String messageParamName() {
        return "text";
    }

    @Override
    protected String offsetParamName() {
        return "post_id";
    }

    @Override
    protected Integer toResult(Object resultObject) {
        Integer commentId = null;

        if (resultObject != null && resultObject instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) resultObject;
            try {
                JSONObject response = jsonObject.getJSONObject("response");
                // For {"response":{"comment_id":42}} this yields 42. A missing or non-object field
                // is logged and null is returned.
                commentId = response.getInt("comment_id");
            }
            catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }

        return commentId;
    }
}
