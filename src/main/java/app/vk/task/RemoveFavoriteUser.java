/*
 * Removes one user from the favorites list through the VK fave API and returns that user id when a
 * response arrives, or null otherwise.
 */
package app.vk.task;

import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

public class RemoveFavoriteUser extends ChainedTask<Integer> {
    private int userId;

    public RemoveFavoriteUser(int userId) {
        this.userId = userId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("user_id", userId);

        Object response = MessageText.executeRequest(VKApi.fave().removeUser(params));
        // Any non-null response counts as success; its content is not inspected.
        return response != null ? userId : null;
    }
}
