/*
 * Fetches one page of a video's comments, together with their likes, through a request from the
 * API's execute group, and returns it as a VKApiVideoCommentsWithLikes or null. The paging fields
 * are changeable, so setPaging must run before call for a new page to be fetched.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiVideoCommentsWithLikes;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class VideoCommentsTask extends ChainedTask<VKApiVideoCommentsWithLikes> {

    private final int ownerId;
    private final int videoId;
    private final String accessKey;
    private int offset;
    /**
     * The offset starts at 0 and the count at 10, so a task that is never paged asks for the first
     * ten comments.
     */
    private int count = 10;

    public VideoCommentsTask(int ownerId, int videoId, String accessKey) {
        this.ownerId = ownerId;
        this.videoId = videoId;
        this.accessKey = accessKey;
    }

    @Override
    public VKApiVideoCommentsWithLikes call() throws ExceptionWithErrorCode {
        // The sort order is read from the preferences on every call, so a changed setting applies
        // to the next page.
        VKParameters parameters = VKParameters.from("type", "video",
                "owner_id", ownerId,
                "item_id", videoId,
                "offset", offset,
                "count", count,
                "sort", GeneralPrefs.getCommentsSort());
        // The access_key parameter is sent only when a key was given.
        if (accessKey != null) {
            parameters.put("access_key", accessKey);
        }

        Object result = MessageText.executeRequest(VKApi.execute().getCommentsWithLikesVideo(parameters));
        // Any other result type, null included, is returned as null rather than cast.
        return result instanceof VKApiVideoCommentsWithLikes ? (VKApiVideoCommentsWithLikes) result : null;
    }

    public void setPaging(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }
}
