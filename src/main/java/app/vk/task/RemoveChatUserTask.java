/*
 * Removes a user from a group chat and converts the given peer id to a chat id on construction.
 * Returns the user id on a JSONObject reply, otherwise null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import org.json.JSONObject;

import app.util.MessageText;

public class RemoveChatUserTask extends ChainedTask<Integer> {
    private int chatId;
    private int userId;

    public RemoveChatUserTask(int peerId, int userId) {
        // Subtracts the 2000000000 offset, so peer 2000000012 becomes chat 12. A smaller peer id
        // gives a negative chat id.
        this.chatId = peerId - 2000000000;
        this.userId = userId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        // chat_id is sent as a string while user_id stays an int.
        VKParameters params = VKParameters.from(
                "chat_id", String.valueOf(chatId),
                "user_id", userId);

        VKRequest request = VKApi.messages().removeChatUser(params);
        Object response = MessageText.executeRequest(request);
        if (response != null && response instanceof JSONObject) {
            return userId;
        }

        return null;
    }
}
