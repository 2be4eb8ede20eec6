/*
 * Asks the online-friends execute request for a user, with the fields from
 * MessageText.getOnlineFields. It returns the users, or null when the answer has another type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKUsersArray;

import app.util.MessageText;

/**
 * Friends of a user who are online now.
 */
public class OnlineFriendsTask extends ChainedTask<VKUsersArray> {

    private final String userId;

    public OnlineFriendsTask(String userId) {
        this.userId = userId;
    }

    @Override
    public VKUsersArray call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("user_id", userId, "fields", MessageText.getOnlineFields());
        Object result = MessageText.executeRequest(VKApi.execute().getOnlineFriends(parameters));
        return result instanceof VKUsersArray ? (VKUsersArray) result : null;
    }
}
