/*
 * Edits a comment in a discussion board topic by adapting CommentTask. It supplies the board
 * editComment request, "text" and "group_id" as parameter names, and an extra topic_id.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.ArrayList;

public class EditBoardCommentTask extends CommentTask {

    private int topicId;

    public EditBoardCommentTask(int groupId, int topicId, int commentId, String text, ArrayList<String> attachments) {
        // The group id may arrive negative; abs makes both -5 and 5 send 5.
        super(Math.abs(groupId), commentId, text, attachments);
        this.topicId = topicId;
    }

    @Override
    protected VKRequest createRequest(VKParameters params) {
        return VKApi.board().editComment(params);
    }

    @Override
    protected String messageParamName() {
        return "text";
    }

    @Override
    protected String ownerParamName() {
        return "group_id";
    }

    @Override
    protected VKParameters buildParameters() {
        // Starts from the parameters CommentTask builds and only adds topic_id on top of them.
        VKParameters params = super.buildParameters();
        params.put("topic_id", topicId);
        return params;
    }
}
