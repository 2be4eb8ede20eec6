/*
 * Loads one page of a photo's comments with likes through an execute request. The sort order comes
 * from the comments-sort setting, read each time call runs.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiPhotoCommentsWithLikes;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class PhotoCommentsTask extends ChainedTask<VKApiPhotoCommentsWithLikes> {

    private final int ownerId;
    private final int photoId;
    private final String accessKey;
    private int offset;
    /**
     * Without setPaging, the first page is offset 0, count 10.
     */
    private int count = 10;

    public PhotoCommentsTask(int ownerId, int photoId, String accessKey) {
        this.ownerId = ownerId;
        this.photoId = photoId;
        this.accessKey = accessKey;
    }

    @Override
    public VKApiPhotoCommentsWithLikes call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("type", "photo",
                "owner_id", ownerId,
                "item_id", photoId,
                "offset", offset,
                "count", count,
                "sort", GeneralPrefs.getCommentsSort());
        // The access key is sent only when one was given.
        if (accessKey != null) {
            parameters.put("access_key", accessKey);
        }

        Object result = MessageText.executeRequest(VKApi.execute().getCommentsWithLikesPhoto(parameters));
        // Another answer type gives null.
        return result instanceof VKApiPhotoCommentsWithLikes ? (VKApiPhotoCommentsWithLikes) result : null;
    }

    /**
     * Takes effect only if called before call; setPaging(20, 10) asks for comments 21 to 30.
     */
    public void setPaging(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }
}
