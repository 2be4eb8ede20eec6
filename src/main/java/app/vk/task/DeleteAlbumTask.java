/*
 * Deletes a photo album with photos.deleteAlbum and returns nothing, ignoring whatever the server
 * replies.
 */
package app.vk.task;

import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

public class DeleteAlbumTask extends ChainedTask<Void> {
    private int albumId;
    private int groupId;

    public DeleteAlbumTask(int albumId, int groupId) {
        this.albumId = albumId;
        this.groupId = groupId;
    }

    @Override
    public Void call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("album_id", albumId);
        // A groupId of 0 leaves group_id out of the request, and any nonzero value is sent as it
        // is.
        if (groupId != 0) {
            params.put("group_id", groupId);
        }

        MessageText.executeRequest(VKApi.photos().deleteAlbum(params));
        return null;
    }
}
