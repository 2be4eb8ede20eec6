package app.vk.task;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.io.File;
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
    protected VKRequest buildRequest(VKParameters params) {
        return isPublishable() ? applyPublishDate(params) : null;
    }

    /** A post that can carry a publish date (wall.edit). */
    protected boolean isPublishable() {
        return false;
    }

    protected VKRequest applyPublishDate(VKParameters params) {
        return null;
    }

    @Override
    protected String attachmentsParamName() {
        return attachmentKey();
    }

    protected String attachmentKey() {
        return "attachments";
    }

    @Override
    protected String getIdKey() {
        return messageIdKey();
    }

    protected String messageIdKey() {
        return "comment_id";
    }

    @Override
    protected String getOwnerKey() {
        return peerIdKey();
    }

    protected String peerIdKey() {
        return "owner_id";
    }

    @Override
    protected VKRequest createUploadRequest(File file, String type) {
        return uploadRequest(file, type);
    }

    protected VKRequest uploadRequest(File file, String type) {
        return super.createUploadRequest(file, type);
    }

    @Override
    protected Integer parseResponse(Object response) {
        return response != null ? count : null;
    }
}
