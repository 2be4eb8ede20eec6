/*
 * Fetches one page of a conversation's attachments of a given media type via
 * messages.getHistoryAttachments, with online fields for the senders. It returns the parsed
 * VKApiAttachments or null.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiAttachments;

import app.util.MessageText;

public class ChatAttachmentsTask extends ChainedTask<VKApiAttachments> {

    private final int peerId;
    private final int count;
    private final VKApiConst.VKChatMaterialsType mediaType;
    /**
     * Paging cursor taken from a previous response. When it is null or empty, start_from is left
     * out of the request.
     */
    private final String startFrom;

    public ChatAttachmentsTask(int peerId, VKApiConst.VKChatMaterialsType type, String startFrom, int count) {
        this.peerId = peerId;
        this.startFrom = startFrom;
        this.count = count;
        mediaType = type;
    }

    @Override
    public VKApiAttachments call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("fields", MessageText.getOnlineFields(),
                "peer_id", peerId,
                "media_type", mediaType,
                "count", count);
        if (!TextUtils.isEmpty(startFrom)) {
            parameters.put("start_from", startFrom);
        }

        Object obj = MessageText.executeRequest(VKApi.messages().getHistoryAttachments(parameters));
        VKApiAttachments result = null;
        // A response of any other type, or no response, yields null.
        if (obj != null) {
            if (obj instanceof VKApiAttachments) {
                result = (VKApiAttachments) obj;
            }
        }

        return result;
    }
}
