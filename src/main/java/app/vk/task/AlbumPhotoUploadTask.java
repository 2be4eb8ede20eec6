/*
 * Uploads photos into a photo album using WallPostTask's upload machinery. The album upload
 * request is built from the owner and album id, and the task returns the last uploaded photo.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiPhoto;

import java.io.File;
import java.util.ArrayList;

public class AlbumPhotoUploadTask extends WallPostTask<VKApiPhoto> {

    /**
     * Owner id for the upload request. It is kept apart from the inherited ownerId, which
     * buildParameters sends as group_id.
     */
    private int ownerId2;
    private int albumId;

    public AlbumPhotoUploadTask(int ownerId, int aid, ArrayList<String> uri) {
        super(aid, 0, null, uri, 0);
        this.ownerId2 = ownerId;
        this.albumId = aid;
        showProgress = true;
    }

    @Override
    protected VKRequest createRequest(VKParameters parameters) {
        return null;
    }

    @Override
    protected String attachmentsParamName() {
        return "attachment";
    }

    @Override
    protected String ownerParamName() {
        return "group_id";
    }

    @Override
    protected String offsetParamName() {
        return null;
    }

    @Override
    protected VKParameters buildParameters() {
        VKParameters parameters = VKParameters.from(ownerParamName(), ownerId);
        return parameters;
    }

    @Override
    protected VKRequest createUploadRequest(File file, String photoParamName) {
        return VKApi.uploadAlbumPhotoRequest(file, ownerId2, albumId);
    }

    @Override
    protected VKApiPhoto toResult(Object obj) {
        // The local path is attached only when exactly one uri was given, since with several files
        // lastPhoto cannot be tied to any one of them.
        if (attachmentUris != null && attachmentUris.size() == 1 && lastPhoto != null) {
            // сохраняем имя локального файла
            lastPhoto.photo_local = attachmentUris.get(0);
        }

        return lastPhoto;
    }
}
