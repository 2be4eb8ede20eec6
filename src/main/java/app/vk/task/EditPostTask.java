/*
 * Edits a wall post by reusing CommentTask's parameter building, with owner_id and post_id as the
 * parameter names. It then adds optional scheduling and visibility flags before issuing wall.edit.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.ArrayList;

public class EditPostTask extends CommentTask {

    private long publishDate;
    private boolean friendsOnly;

    public EditPostTask(int ownerId, int postId, String text, ArrayList<String> attachments) {
        super(ownerId, postId, text, attachments);
    }

    @Override
    protected String ownerParamName() {
        return "owner_id";
    }

    @Override
    protected String offsetParamName() {
        return "post_id";
    }

    @Override
    protected VKRequest createRequest(VKParameters params) {
        // Both extras come from setters, which must be called before the request is created; a
        // zero date or a false flag leaves its parameter out.
        if (publishDate != 0) {
            params.put("publish_date", publishDate);
        }
        if (friendsOnly) {
            params.put("friends_only", 1);
        }
        return VKApi.wall().edit(params);
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public void setFriendsOnly(boolean friendsOnly) {
        this.friendsOnly = friendsOnly;
    }
}
