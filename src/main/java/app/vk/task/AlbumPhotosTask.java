/*
 * Fetches a page with photos.get after the setters have filled in album, owner and paging. All
 * four values start at zero.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKPhotoArray;

import app.util.MessageText;

/**
 * A page of the photos of an album.
 */
public class AlbumPhotosTask extends ChainedTask<VKPhotoArray> {

    private int albumId;
    private int ownerId;
    private int offset;
    private int count;

    @Override
    public VKPhotoArray call() throws ExceptionWithErrorCode {
        // Paging works by offset and count: offset 40 with count 20 asks for photos 41 to 60.
        VKParameters params = VKParameters.from("album_id", albumId, "offset", offset, "count", count,
                "extended", 1, "photo_sizes", 1);
        // An owner of 0 leaves owner_id out of the request.
        if (ownerId != 0) {
            params.put("owner_id", ownerId);
        }

        Object result = MessageText.executeRequest(new VKRequest("photos.get", params, VKPhotoArray.class));
        // Any other answer type gives null.
        return result instanceof VKPhotoArray ? (VKPhotoArray) result : null;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
