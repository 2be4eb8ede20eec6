/*
 * Loads one page of comments on a post, with likes, through the execute getCommentsWithLikes
 * request, and refreshes the stored news item from the reply. Setters adjust paging, an anchor
 * comment and a track code, and must be called before call(). Without them, the first 10 comments
 * are requested with no anchor.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.storage.manager.NewsDatabase;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiPostCommentsWithLikes;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class PostCommentsTask extends ChainedTask<VKApiPostCommentsWithLikes> {

    private String ownerId;
    private String itemId;
    /**
     * Optional; it is sent only when set to a non-null value.
     */
    private String trackCode;
    private int offset = 0;
    private int count = 10;
    /**
     * 0 means no anchor, since only positive ids are sent as comment_id.
     */
    private int commentId = 0;

    public PostCommentsTask(String ownerId, String itemId) {
        this.ownerId = ownerId;
        this.itemId = itemId;
    }

    @Override
    public VKApiPostCommentsWithLikes call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from(
                "type", "post",
                "owner_id", ownerId,
                "item_id", itemId,
                "offset", offset,
                "count", count,
                "sort", GeneralPrefs.getCommentsSort()
        );
        if (trackCode != null) {
            params.put("track_code", trackCode);
        }
        if (commentId > 0) {
            params.put("comment_id", commentId);
        }
        // thread_items_count is fixed at 3 on every call, whatever the setters did.
        params.put("thread_items_count", 3);
        VKRequest request = VKApi.execute().getCommentsWithLikes(params);
        Object result = MessageText.executeRequest(request);
        if (result != null && result instanceof VKApiPostCommentsWithLikes) {
            VKApiPostCommentsWithLikes response = (VKApiPostCommentsWithLikes) result;
            // The post carried in the reply is written back to NewsDatabase before returning, so
            // the stored copy is refreshed on each fetch.
            NewsDatabase.updateNews(response.item);
            return response;
        }
        return null;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    /**
     * For example, (20, 10) asks for the third page of ten comments.
     */
    public void setOffsetAndCount(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    public void setTrackCode(String trackCode) {
        this.trackCode = trackCode;
    }
}
