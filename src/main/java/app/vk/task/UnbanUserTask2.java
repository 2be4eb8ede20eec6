/*
 * Unblocks a user through account.unbanUser. It returns the user id when any response comes back,
 * or null when none does.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.MessageText;

public class UnbanUserTask2 extends ChainedTask<Integer> {

    private int userId;

    public UnbanUserTask2(int userId) {
        this.userId = userId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("user_id", userId);
        Object obj = MessageText.executeRequest(VKApi.account().unbanUser(parameters));
        Integer result = null;
        if (obj != null) {
            result = userId;
        }

        return result;
    }
}
