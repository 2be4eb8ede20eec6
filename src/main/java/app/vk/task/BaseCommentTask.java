package app.vk.task;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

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
    protected VKRequest createRequest(VKParameters params) {
        return buildRequest(params);
    }

    protected VKRequest buildRequest(VKParameters params) {
        return null;
    }

    @Override
    protected String messageParamName() {
        return getTextKey();
    }

    protected String getTextKey() {
        return textKey();
    }

    protected String textKey() {
        return "message";
    }

    @Override
    protected String offsetParamName() {
        return getIdKey();
    }

    protected String getIdKey() {
        return getItemIdKey();
    }

    protected String getItemIdKey() {
        return parentIdKey();
    }

    protected String parentIdKey() {
        return "post_id";
    }

    @Override
    protected String ownerParamName() {
        return getOwnerKey();
    }

    protected String getOwnerKey() {
        return groupIdKey();
    }

    protected String groupIdKey() {
        return "owner_id";
    }

    @Override
    protected Integer toResult(Object result) {
        return parseResult(result);
    }

    protected Integer parseResult(Object result) {
        return parseResponse(result);
    }

    protected Integer parseResponse(Object response) {
        return null;
    }

    public void setAsGroupId(int groupId) {
        setFromGroupId(groupId);
    }

    public void setFromGroup(int groupId) {
        setFromGroupId(groupId);
    }

    public void setReplyId(int commentId) {
        setReplyToComment(commentId);
    }
}
