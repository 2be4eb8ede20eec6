/*
 * Likes an item of the given type and owner through likes.add and returns the updated like count,
 * read from response.likes. A null or non-JSON reply yields null, and a reply without the expected
 * fields is logged and also yields null.
 */
package app.vk.task;

import app.util.AppLog;
import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLikeTask extends ChainedTask<Integer> {

    private String type;
    private int ownerId;
    private int itemId;
    private String accessKey;

    public AddLikeTask(String type, int ownerId, int itemId, String accessKey) {
        this.type = type;
        this.ownerId = ownerId;
        this.itemId = itemId;
        this.accessKey = accessKey;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from(
                "type", type,
                "owner_id", ownerId,
                "item_id", itemId);
        // access_key is optional and is added only when it is non-null.
        if (accessKey != null) {
            params.put("access_key", accessKey);
        }

        Object response = MessageText.executeRequest(VKApi.likes().add(params));
        if (response != null && response instanceof JSONObject) {
            JSONObject resObject = (JSONObject) response;
            try {
                // A missing "response" object or "likes" field lands in the catch below instead of
                // propagating to the caller.
                return resObject.getJSONObject("response").getInt("likes");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
                return null;
            }
        }

        return null;
    }
}
