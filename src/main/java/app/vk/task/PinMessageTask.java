/*
 * Pins a message in a conversation through messages.pin. Returns the message parsed from the
 * reply, or null when the reply is not a VKApiMessage.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiMessage;

import app.util.MessageText;

public class PinMessageTask extends ChainedTask<VKApiMessage> {

    private int peerId;
    private int messageId;

    public PinMessageTask(int peerId, int messageId) {
        this.peerId = peerId;
        this.messageId = messageId;
    }

    @Override
    public VKApiMessage call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from(
                "peer_id", peerId,
                "message_id", messageId);

        Object response = MessageText.executeRequest(VKApi.messages().pin(params));

        VKApiMessage ret = null;
        // instanceof is false for null, so this one test also covers a missing reply.
        if (response instanceof VKApiMessage) {
            ret = (VKApiMessage) response;
        }

        return ret;
    }
}
