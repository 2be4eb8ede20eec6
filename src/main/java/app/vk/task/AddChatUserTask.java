/*
 * Adds a user to a group chat through the messages API and returns the stored peer id when the
 * server replies with a JSON object, or null for any other reply.
 */
package app.vk.task;

import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONObject;

public class AddChatUserTask extends ChainedTask<Integer> {

    private int chatId;
    private int userId;

    public AddChatUserTask(int chatId, int userId) {
        this.chatId = chatId;
        this.userId = userId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        // The stored chatId is a peer id, and subtracting 2000000000 gives the chat number the API
        // expects; for example, 2000000007 is sent as "7".
        VKParameters params = VKParameters.from(
                "chat_id", String.valueOf(chatId - 2000000000),
                "user_id", userId);

        Object response = MessageText.executeRequest(VKApi.messages().addChatUser(params));
        if (response != null && response instanceof JSONObject) {
            return chatId;
        }

        return null;
    }
}
