package app.vk.task;

import java.util.List;

/**
 * Edits a comment, post or message: new text and attachments (new files are uploaded first).
 * The result is the edited item's id.
 */
public abstract class CommentTask extends BaseCommentTask {

    public CommentTask(int ownerId, int itemId, String text, List<String> attachments) {
        super(ownerId, itemId, text, attachments);
    }

    @Override
    protected String offsetParamName() {
        return "comment_id";
    }

    @Override
    protected Integer toResult(Object response) {
        return response != null ? count : null;
    }
}
