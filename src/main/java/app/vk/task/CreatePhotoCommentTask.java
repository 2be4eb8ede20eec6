/*
 * Posts a comment on a photo, possibly as a reply, by filling in the hooks of BaseCommentTask. It
 * supplies the photos createComment request, "photo_id" as a parameter name, and the reading of
 * the reply.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
public class CreatePhotoCommentTask extends BaseCommentTask {

    public CreatePhotoCommentTask(int ownerId, int postId, String text, List<String> attachments, int replyId) {
        super(ownerId, postId, text, attachments);
        // The reply target is set through setReplyToComment rather than passed to the super
        // constructor.
        setReplyToComment(replyId);
    }

    @Override
    protected VKRequest createRequest(VKParameters params) {
        return VKApi.photos().createComment(params);
    }

    @Override
    protected String offsetParamName() {
        return "photo_id";
    }

    @Override
    protected Integer toResult(Object resp) {
        // Anything but a JSONObject holding an integer "response" gives null, and parse failures
        // are logged first.
        if (resp != null && resp instanceof JSONObject) {
            try {
                JSONObject object = (JSONObject) resp;
                return object.getInt("response");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }
        return null;
    }
}
