/*
 * Lifts a group ban on one user and returns the user id whenever the reply is non-null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import app.util.MessageText;

public final class UnbanUserTask extends ChainedTask<Integer> {

    private final int groupId;
    private final int userId;

    public UnbanUserTask(int groupId, int userId) {
        this.groupId = groupId;
        this.userId = userId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        // The user id is sent under the owner_id parameter.
        VKParameters params = VKParameters.from("group_id", groupId, "owner_id", userId);
        VKRequest request = VKApi.groups().unbanUser(params);
        Object result = MessageText.executeRequest(request);
        // Unlike most tasks here, the reply type is not checked, so any non-null object counts as
        // success.
        if (result != null) {
            return userId;
        }
        return null;
    }
}
