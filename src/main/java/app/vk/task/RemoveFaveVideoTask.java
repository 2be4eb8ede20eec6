/*
 * Removes a video from the user's favourites and returns the video id when executeRequest gives a
 * non-null result, or null otherwise. The response body is not examined.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.MessageText;

public class RemoveFaveVideoTask extends ChainedTask<Integer> {
    private int ownerId;
    private int videoId;

    public RemoveFaveVideoTask(int ownerId, int videoId) {
        this.ownerId = ownerId;
        this.videoId = videoId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("owner_id", ownerId, "id", videoId);
        if (MessageText.executeRequest(VKApi.fave().removeVideo(parameters)) != null) {
            return videoId;
        } else {
            return null;
        }
    }

}
