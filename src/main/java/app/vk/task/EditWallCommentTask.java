/*
 * Edits a wall comment. It reuses CommentTask for the parameters and supplies only the wall
 * editComment request.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.ArrayList;

public class EditWallCommentTask extends CommentTask {

    public EditWallCommentTask(int ownerId, int commentId, String text, ArrayList<String> attachments) {
        super(ownerId, commentId, text, attachments);
    }

    @Override
    protected VKRequest createRequest(VKParameters params) {
        return VKApi.wall().editComment(params);
    }
}
