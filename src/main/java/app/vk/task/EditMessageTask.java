/*
 * Edits a sent message by reusing CommentTask with message parameter names: peer_id for the owner,
 * message_id for the item and attachment for attachments. The request goes through messages.edit.
 * Forwarded message ids, when present, are attached and kept. New attachment files map to
 * message-specific upload requests.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.util.VKStringJoiner;

import java.io.File;
import java.util.ArrayList;

public class EditMessageTask extends CommentTask {
    private int[] forwardIds;

    public EditMessageTask(int ownerId, int itemId, String message, ArrayList<String> attachments, int[] fwdIds) {
        super(ownerId, itemId, message, attachments);

        forwardIds = fwdIds;
    }

    @Override
    protected VKRequest createRequest(VKParameters p) {
        // A null or empty array adds nothing; otherwise ids join with commas, for example {5, 9}
        // gives "5,9", and keep_forward_messages is set.
        if (forwardIds != null && forwardIds.length > 0) {
            p.put("forward_messages", VKStringJoiner.join(forwardIds, ","));
            p.put("keep_forward_messages", 1);
        }
        return VKApi.messages().edit(p);
    }

    @Override
    protected String attachmentsParamName() {
        return "attachment";
    }

    @Override
    protected String offsetParamName() {
        return "message_id";
    }

    @Override
    protected String ownerParamName() {
        return "peer_id";
    }

    @Override
    protected VKRequest createUploadRequest(File file, String type) {
        VKRequest request = null;

        // audio_message and doc share the document upload; any other type, such as video, matches
        // no case and returns null.
        switch (type) {
            case "photo":
                request = VKApi.uploadMessagesPhotoRequest(file);
                break;
            case "audio":
                request = VKApi.uploadAudioMessageRequest(file);
                break;
            case "audio_message":
            case "doc":
                request = VKApi.uploadDocMessageRequest(file);
                break;
        }

        return request;
    }
}
