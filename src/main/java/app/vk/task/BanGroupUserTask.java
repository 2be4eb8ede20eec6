/*
 * Bans a user from a community through groups.banUser. The constructor fixes the group, the owner
 * and the reason. Optional setters add an end date and a comment before call() builds the request.
 * Returns the banned owner id on any non-null reply, otherwise null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import app.util.MessageText;

public final class BanGroupUserTask extends ChainedTask<Integer> {

    private final int groupId;
    private final int ownerId;
    private final int       reason;
    /**
     * Boxed so that null means no end_date parameter is sent at all.
     */
    private Integer mEndDate;
    private String  mComment;
    private boolean mCommentVisible;

    public BanGroupUserTask(int groupId, int ownerId, int reason) {
        this.groupId = groupId;
        this.ownerId = ownerId;
        this.reason = reason;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        Integer ret = null;

        VKParameters parameters = VKParameters.from(
                "group_id", groupId,
                "owner_id", ownerId,
                "reason", reason);
        // The setters must run before call(), because their fields are read only while the
        // parameters are built here.
        if (mEndDate != null) {
            parameters.put("end_date", mEndDate.intValue());
        }

        if (mComment != null) {
            parameters.put("comment", mComment);
            // The visibility flag is sent only together with a comment, encoded as 1 or 0. Setting
            // it without a comment has no effect.
            parameters.put("comment_visible", mCommentVisible ? 1 : 0);
        }

        VKRequest request = VKApi.groups().banUser(parameters);
        Object obj = MessageText.executeRequest(request);

        if (obj != null) {
            ret = ownerId;
        }

        return ret;
    }

    public final void setComment(String comment) {
        mComment = comment;
    }

    public final void setEndDate(Integer endDate) {
        mEndDate = endDate;
    }

    public final void setCommentVisible(boolean commentVisible) {
        mCommentVisible = commentVisible;
    }
}
