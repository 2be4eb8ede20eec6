/*
 * Marks a conversation as read up to a given message on the server. On a JSONObject reply it
 * mirrors the change in MessagesManager and returns the message id; otherwise it returns null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.storage.manager.MessagesManager;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import org.json.JSONObject;

import app.util.MessageText;

public class MarkReadTask extends ChainedTask<Integer> {
    private int messageId;
    private int peerId;

    public MarkReadTask(int messageId, int peerId) {
        this.messageId = messageId;
        this.peerId = peerId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("start_message_id", messageId, "peer_id", peerId);
        VKRequest request = VKApi.messages().markAsRead(params);
        Object result = MessageText.executeRequest(request);
        if (result != null && result instanceof JSONObject) {
            // The local store is updated only after the server accepted the request, so a failed
            // call does not mark anything read locally.
            MessagesManager.markAsRead(messageId);
            return messageId;
        }

        return null;
    }
}
