/*
 * Loads one page of comments on a wall post, with likes, extended profile data and photo sizes,
 * and returns VKApiCommentsExtended or null. Paging and an anchor comment are set through setters
 * before call(). By default the first 10 comments are requested.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiCommentsExtended;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class WallCommentsTask extends ChainedTask<VKApiCommentsExtended> {

    private String ownerId;
    private String postId;
    private int offset = 0;
    private int count = 10;
    /**
     * Starts at 0, which leaves comment_id out; only positive ids are sent.
     */
    private int commentId;

    public WallCommentsTask(String ownerId, String postId) {
        this.ownerId = ownerId;
        this.postId = postId;
    }

    @Override
    public VKApiCommentsExtended call() throws ExceptionWithErrorCode {
        // Sort order is read from preferences on every call, so a changed setting applies from the
        // next page on.
        VKParameters params = VKParameters.from(
                "owner_id", ownerId,
                "post_id", postId,
                "need_likes", "1",
                "offset", offset,
                "count", count,
                "extended", "1",
                "sort", GeneralPrefs.getCommentsSort(),
                "photo_sizes", "1",
                "thread_items_count", 3
        );
        if (commentId > 0) {
            params.put("comment_id", commentId);
        }
        VKRequest request = VKApi.wall().getComments(params);
        Object result = MessageText.executeRequest(request);
        if (result != null && result instanceof VKApiCommentsExtended) {
            return (VKApiCommentsExtended) result;
        }
        return null;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    /**
     * For example, (10, 10) requests the second page of ten comments.
     */
    public void setOffsetAndCount(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }
}
