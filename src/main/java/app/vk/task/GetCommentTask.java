/*
 * Fetches a single wall comment with likes, extended data and up to three thread items. When the
 * parent is requested and the first returned comment has a parent, it fetches the comment at
 * mParentsStack[0]. That second result is returned in place of the first.
 */
package app.vk.task;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiCommentsExtended;

public class GetCommentTask extends ChainedTask<VKApiCommentsExtended> {

    private int commentId;
    private String ownerId;
    private boolean includeParent;

    public GetCommentTask(String ownerId, int commentId, boolean includeParent) {
        this.ownerId = ownerId;
        this.commentId = commentId;
        this.includeParent = includeParent;
    }

    /**
     * Builds the same request for any comment id, reading the sort order from GeneralPrefs each
     * time it runs.
     */
    private VKApiCommentsExtended fetchComment(int id) throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from(
                "owner_id", ownerId,
                "comment_id", id,
                "need_likes", "1",
                "extended", "1",
                "sort", GeneralPrefs.getCommentsSort(),
                "photo_sizes", "1",
                "thread_items_count", 3);

        Object response = MessageText.executeRequest(VKApi.wall().getComment(params));
        if (response != null && response instanceof VKApiCommentsExtended) {
            return (VKApiCommentsExtended) response;
        }

        return null;
    }

    @Override
    public VKApiCommentsExtended call() throws ExceptionWithErrorCode {
        VKApiCommentsExtended comments = fetchComment(commentId);
        // The size check keeps get(0) below from failing on an empty reply.
        if (includeParent && comments != null && comments.items.size() > 0) {
            VKApiComment comment = comments.items.get(0);
            if (comment.hasParent()) {
                // If this second fetch returns null, that null replaces the first result.
                comments = fetchComment(comment.mParentsStack[0]);
            }
        }
        return comments;
    }
}
