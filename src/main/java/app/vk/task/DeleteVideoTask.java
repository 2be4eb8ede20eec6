/*
 * Deletes a video through video.delete. On a JSONObject reply it returns a key joined from the two
 * ids with an underscore, e.g. owner -5 and video 17 give "-5_17". Otherwise it returns null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import org.json.JSONObject;

import app.util.MessageText;

public class DeleteVideoTask extends ChainedTask<String> {

    private int ownerId;
    private int videoId;
    private int targetId;

    public DeleteVideoTask(int ownerId, int videoId, int targetId) {
        this.ownerId = ownerId;
        this.videoId = videoId;
        this.targetId = targetId;
    }

    @Override
    public String call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from(
                "owner_id", ownerId,
                "video_id", videoId
        );

        // Zero means no target, so target_id is sent only for a non-zero value.
        if (targetId != 0) {
            parameters.put("target_id", targetId);
        }

        VKRequest request = VKApi.video().delete(parameters);

        Object response = MessageText.executeRequest(request);

        if (response != null && response instanceof JSONObject) {
            // The reply's contents are never read; only its type decides success.
            return ownerId + "_" + videoId;
        }

        return null;
    }
}
