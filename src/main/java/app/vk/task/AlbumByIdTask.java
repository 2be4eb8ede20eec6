/*
 * Asks photos.getAlbums for one album of an owner, with its cover and photo sizes, and returns the
 * first album in the answer.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKPhotoAlbumArray;

import app.util.MessageText;

/**
 * One photo album, read again after it changed.
 */
public class AlbumByIdTask extends ChainedTask<VKApiPhotoAlbum> {

    private final String ownerId;
    private final String albumId;

    public AlbumByIdTask(String ownerId, String albumId) {
        this.ownerId = ownerId;
        this.albumId = albumId;
    }

    @Override
    public VKApiPhotoAlbum call() throws ExceptionWithErrorCode {
        // Both ids are sent as the strings given to the constructor.
        VKParameters params = VKParameters.from("owner_id", ownerId, "album_ids", albumId, "need_covers", 1, "photo_sizes", 1);
        Object result = MessageText.executeRequest(new VKRequest("photos.getAlbums", params, VKPhotoAlbumArray.class));
        // An answer of another type, or an empty list, gives null instead of an album.
        if (result instanceof VKPhotoAlbumArray && ((VKPhotoAlbumArray) result).size() > 0) {
            return ((VKPhotoAlbumArray) result).get(0);
        }
        return null;
    }
}
