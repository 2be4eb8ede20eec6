/*
 * Sends a complaint about a wall post, photo, video or a comment on one of them, picking the API
 * method from the content type, and returns the server's integer result or null.
 */
package app.vk.task;

import app.util.AppLog;
import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportContent extends ChainedTask<Integer> {
    /**
     * 0 wall post, 1 wall comment, 2 photo, 3 photo comment, 4 video, 5 video comment, as mapped
     * in call.
     */
    private int contentType;
    private int ownerId;
    private int itemId;
    private int reason;

    public ReportContent(int type, int ownerId, int itemId, int reason) {
        contentType = type;
        this.ownerId = ownerId;
        this.itemId = itemId;
        this.reason = reason;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        // Owner id and reason go into every request; the key for the item id depends on the
        // content type.
        VKParameters params = VKParameters.from("owner_id", ownerId, "reason", reason);
        VKRequest request;

        switch (contentType) {
            case 0:
                params.put("post_id", itemId);
                request = VKApi.wall().reportPost(params);
                break;
            case 1:
                params.put("comment_id", itemId);
                request = VKApi.wall().reportComment(params);
                break;
            case 2:
                params.put("photo_id", itemId);
                request = VKApi.photos().report(params);
                break;
            case 3:
                request = VKApi.photos().reportComment(params);
                params.put("comment_id", itemId);
                break;
            case 4:
                params.put("video_id", itemId);
                request = VKApi.video().report(params);
                break;
            case 5:
                params.put("comment_id", itemId);
                request = VKApi.video().reportComment(params);
                break;
            // Unknown content types return null and no request is sent.
            default:
                return null;
        }

        Object response = MessageText.executeRequest(request);
        // A null or non-JSON result gives null; a JSONException is logged with code 1024 and also
        // gives null.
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
