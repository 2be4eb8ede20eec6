/*
 * Adds a video to the user's favourites and returns the video id when the request gives a non-null
 * result, or null otherwise.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.MessageText;

public class AddFaveVideoTask extends ChainedTask<Integer> {
    private int ownerId;
    private int videoId;
    private String accessKey;

    public AddFaveVideoTask(int ownerId, int videoId, String accessKey) {
        this.ownerId = ownerId;
        this.videoId = videoId;
        this.accessKey = accessKey;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("owner_id", ownerId, "id", videoId);
        // A null access key leaves the access_key parameter out entirely.
        if (accessKey != null) {
            parameters.put("access_key", accessKey);
        }

        // Only a non-null result from executeRequest counts as success; the body itself is not
        // examined.
        if (MessageText.executeRequest(VKApi.fave().addVideo(parameters)) != null) {
            return videoId;
        } else {
            return null;
        }
    }

}
