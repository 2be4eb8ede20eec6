/*
 * Makes one photo the cover of an album, identified by owner id, album id and photo id.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import app.util.MessageText;

public class MakePhotoCoverTask extends ChainedTask<Void> {

    private int ownerId;
    private int albumId;
    private int photoId;

    public MakePhotoCoverTask(int ownerId, int albumId, int photoId) {
        this.ownerId = ownerId;
        this.albumId = albumId;
        this.photoId = photoId;
    }

    @Override
    public Void call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("owner_id", ownerId, "album_id", albumId, "photo_id", photoId);
        VKRequest request = VKApi.photos().makeCover(params);
        // The reply is ignored and null is always returned, so a caller learns of a failure only
        // from an exception out of executeRequest.
        MessageText.executeRequest(request);
        return null;
    }
}
