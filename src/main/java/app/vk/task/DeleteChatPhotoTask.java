/*
 * Removes a group chat's photo through messages.deleteChatPhoto and ignores the reply.
 */
package app.vk.task;

import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

public class DeleteChatPhotoTask extends ChainedTask<Void> {

    private int chatId;

    /**
     * Takes a peer id, so peer 2000000012 is stored as chat 12; passing an already converted chat
     * number would subtract the offset twice.
     */
    public DeleteChatPhotoTask(int chatId) {
        // chat peer ids are offset by 2000000000
        this.chatId = chatId - 2000000000;
    }

    @Override
    public Void call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from(
                "chat_id", String.valueOf(chatId));

        MessageText.executeRequest(VKApi.messages().deleteChatPhoto(params));
        return null;
    }
}
