/*
 * Loads the album list for an owner in one getPhotosFull execute call and returns an
 * insertion-ordered map from album to preview photos. Albums built locally from the preview arrays
 * come first, each one only when its array is non-empty, and the server's positive-id albums
 * follow, mapped to null. While ownerId is Integer.MIN_VALUE (until setOwnerId is called), no
 * owner_id is sent and the built albums take the active session user's id.
 */
package app.vk.task;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKApiPhotosFull;
import com.vk.sdk.api.model.VKPhotoArray;

import java.util.LinkedHashMap;
import java.util.Map;

import api.VkSession;
import app.util.AppLog;
import app.util.MessageText;

public class PhotoAlbumsTask extends ChainedTask<Map<VKApiPhotoAlbum, VKPhotoArray>> {

    private int ownerId = Integer.MIN_VALUE;

    /**
     * Builds an album record from a non-empty photo array, adds it to albums and returns it; a
     * null or empty array gives null and adds nothing. The cover is the first photo, and size is
     * taken from photos.getCount() rather than from the loaded length.
     */
    private VKApiPhotoAlbum buildAlbum(int albumId, VKPhotoArray photos, LinkedHashMap<VKApiPhotoAlbum, VKPhotoArray> albums) {
        VKApiPhotoAlbum album = null;

        if (photos != null && photos.size() > 0) {
            album = new VKApiPhotoAlbum();
            album.id = albumId;
            if (ownerId == Integer.MIN_VALUE){
                album.owner_id = Integer.parseInt(VkSession.getInstance().getActiveUserId());
            }else {
                album.owner_id = ownerId;
            }
            album.size = photos.getCount();
            album.photo = photos.get(0).src;
            album.coverPhoto = photos.get(0);

            albums.put(album, photos);
        }

        return album;
    }

    @Override
    public Map<VKApiPhotoAlbum, VKPhotoArray> call() throws ExceptionWithErrorCode {
        AppLog.verbose(128);
        LinkedHashMap<VKApiPhotoAlbum, VKPhotoArray> albums = new LinkedHashMap<>();

        VKParameters params = new VKParameters();

        if (ownerId != Integer.MIN_VALUE){
            params.put("owner_id", ownerId);
        }

        // max_count comes from an integer resource, so the number of preview photos per album
        // follows that resource.
        params.put("max_count", TheApp.getAppContext().getResources().getInteger(R.integer.photo_list_preview_columns));
        VKRequest aRequest = VKApi.execute().getPhotosFull(params);
        Object result = MessageText.executeRequest(aRequest);
        if (result != null) {
            VKApiPhotosFull full = (VKApiPhotosFull) result;

            buildAlbum(-1000, full.photos_all, albums);

            // The -1001 album is built only for non-negative owners or when no owner was set.
            if (ownerId >= 0 || ownerId == Integer.MIN_VALUE) {
                buildAlbum(-1001, full.photos_user, albums);
            }

            final VKApiPhotoAlbum profileAlbum = buildAlbum(-6, full.photos_profile, albums);
            final VKApiPhotoAlbum wallAlbum = buildAlbum(-7, full.photos_wall, albums);
            final VKApiPhotoAlbum saved = buildAlbum(-15, full.photos_saved, albums);

            if (full.albums != null) {
                for (VKApiPhotoAlbum album : full.albums) {
                    // Positive-id albums are added with no photos. An entry with id -6, -7 or -15
                    // only gives its title to the matching album built above, and only if that
                    // album exists; other non-positive ids are dropped.
                    if (album.id > 0) {
                        albums.put(album, null);
                    } else {
                        if (album.id == -6) {
                            if (profileAlbum != null) {
                                profileAlbum.title = album.title;
                            }
                        } else if (album.id == -7) {
                            if (wallAlbum != null) {
                                wallAlbum.title = album.title;
                            }
                        } else if(album.id == -15){
                            if(saved != null) {
                                saved.title = album.title;
                            }
                        }
                    }
                }
            }
        }

        return albums;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }
}
