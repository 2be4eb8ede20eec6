package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiDialogStatsAttachmentResponse;

import app.util.MessageText;

/**
 * Counts of the attachments sent in a dialog.
 */
public class DialogStatsTask extends ChainedTask<VKApiDialogStatsAttachmentResponse> {

    private final int peerId;

    public DialogStatsTask(int peerId) {
        this.peerId = peerId;
    }

    @Override
    public VKApiDialogStatsAttachmentResponse call() throws ExceptionWithErrorCode {
        Object result = MessageText.executeRequest(VKApi.execute().dialogStatsAttachment(VKParameters.from("peer_id", peerId)));
        return result instanceof VKApiDialogStatsAttachmentResponse ? (VKApiDialogStatsAttachmentResponse) result : null;
    }
}
