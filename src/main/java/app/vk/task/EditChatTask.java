/*
 * Renames a chat by sending its id and new title through the messages editChat request, returning
 * nothing. The constructor subtracts 2000000000 from the given id, so 2000000005 is sent as
 * chat_id 5.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.MessageText;

public class EditChatTask extends ChainedTask<Void> {

    private int chatId;
    private String title;

    public EditChatTask(int chatId, String title) {
        super();
        this.chatId = chatId - 2000000000;
        this.title = title;
    }

    @Override
    public Void call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("chat_id", chatId, "title", title);
        MessageText.executeRequest(VKApi.messages().editChat(params));

        return null;
    }
}
