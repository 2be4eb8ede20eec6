package app.vk.task;

import java.util.List;

/**
 * Posts a comment (with uploads, sticker, reply and group signature) under an item: a post, photo, video, topic or market item.
 * Subclasses give the request and the parameter names; the result is the new comment's id.
 */
public abstract class BaseCommentTask extends WallPostTask<Integer> {

    public BaseCommentTask(int ownerId, int itemId, String text, List<String> attachments) {
        super(ownerId, itemId, text, attachments, 0);
    }

    @Override
    protected String ownerParamName() {
        return "owner_id";
    }
}
