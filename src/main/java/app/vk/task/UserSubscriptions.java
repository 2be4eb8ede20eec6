/*
 * Loads a user's subscriptions through an execute request and returns them, or null when the
 * response has another type.
 */
package app.vk.task;

import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKSubscriptions;

public class UserSubscriptions extends ChainedTask<VKSubscriptions> {
    private int userId;

    public UserSubscriptions(int userId) {
        this.userId = userId;
    }

    @Override
    public VKSubscriptions call() throws ExceptionWithErrorCode {
        VKParameters params = new VKParameters();
        // A user id of 0 leaves user_id out of the request entirely.
        if(userId != 0) {
            params.put("user_id", userId);
        }

        Object response = MessageText.executeRequest(VKApi.execute().getUserSubscriptions(params));
        return response != null && response instanceof VKSubscriptions ? (VKSubscriptions) response : null;
    }
}
