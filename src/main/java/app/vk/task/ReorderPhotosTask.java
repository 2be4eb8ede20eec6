/*
 * Moves a photo relative to another position through photos.reorderPhotos. Returns 1 on a
 * JSONObject reply, otherwise null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import org.json.JSONObject;

import app.util.MessageText;

public class ReorderPhotosTask extends ChainedTask<Integer> {

    private int ownerId;
    private int photoId;
    private int position;
    private boolean placeAfter;

    public ReorderPhotosTask(int ownerId, int photoId, int position, boolean placeAfter) {
        this.ownerId = ownerId;
        this.photoId = photoId;
        this.position = position;
        this.placeAfter = placeAfter;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from(
                "owner_id", ownerId,
                "photo_id", photoId);
        // Exactly one of after or before is sent. For example, position 55 sends after=55 when
        // placeAfter is true and before=55 when it is false.
        if (placeAfter) {
            params.put("after", position);
        } else {
            params.put("before", position);
        }

        VKRequest request = VKApi.photos().reorderPhotos(params);
        Object obj = MessageText.executeRequest(request);
        // The reply's contents are never read; only a JSONObject type counts as success.
        if (obj != null && obj instanceof JSONObject) {
            return 1;
        }

        return null;
    }
}
