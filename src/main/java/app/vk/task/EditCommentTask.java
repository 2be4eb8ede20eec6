/*
 * Edits a photo comment by reusing CommentTask and supplying photos.editComment as the request;
 * owner, item, text and attachments pass straight to the parent constructor.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.ArrayList;

public class EditCommentTask extends CommentTask {
    public EditCommentTask(int ownerId, int itemId, String message, ArrayList<String> attachments) {
        super(ownerId, itemId, message, attachments);
    }

    @Override
    protected VKRequest createRequest(VKParameters p) {
        return VKApi.photos().editComment(p);
    }
}
