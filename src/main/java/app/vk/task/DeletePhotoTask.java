/*
 * Deletes a photo with photos.delete and returns its key in owner_photo form, or null when the
 * response is missing or not a JSONObject.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONObject;

import app.util.MessageText;

public class DeletePhotoTask extends ChainedTask<String> {

    private int ownerId;
    private int photoId;

    public DeletePhotoTask(int owner, int photo) {
        this.ownerId = owner;
        this.photoId = photo;
    }

    @Override
    public String call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("owner_id", ownerId,
                "photo_id", photoId);

        Object obj = MessageText.executeRequest(VKApi.photos().delete(parameters));
        String result = null;
        if (obj != null) {
            if (obj instanceof JSONObject) {
                // Only a JSONObject response counts as success. Owner -3 and photo 17 give
                // "-3_17".
                result = ownerId + "_" + photoId;
            }
        }

        return result;
    }
}
