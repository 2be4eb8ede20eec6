/*
 * Removes a like from an item through likes.delete and returns the remaining like count from
 * response.likes. It returns null for a null or non-JSON reply, or for a reply missing those
 * fields. Unlike the add path, this request sends no access key.
 */
package app.vk.task;

import app.util.AppLog;
import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteLikeTask extends ChainedTask<Integer> {

    private String type;
    private int ownerId;
    private int itemId;

    public DeleteLikeTask(String type, int ownerId, int itemId) {
        this.type = type;
        this.ownerId = ownerId;
        this.itemId = itemId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from(
                "type", type,
                "owner_id", ownerId,
                "item_id", itemId);

        Object response = MessageText.executeRequest(VKApi.likes().delete(params));
        if (response != null && response instanceof JSONObject) {
            JSONObject resObject = (JSONObject) response;
            try {
                // A malformed reply is logged and turned into null rather than thrown, so callers
                // see null in both failure cases.
                return resObject.getJSONObject("response").getInt("likes");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
                return null;
            }
        }

        return null;
    }
}
