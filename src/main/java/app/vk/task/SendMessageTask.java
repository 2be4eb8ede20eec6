/*
 * Sends a message through WallPostTask's flow with message settings: peer_id as the owner key,
 * attachment as the attachment key, no offset parameter, and the sendMessageNew execute method as
 * the request. Parameters start from peer_id alone, then forwarded ids and random_id are added.
 * The result is the first message in the returned array.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKMessagesArray;
import com.vk.sdk.util.VKStringJoiner;

import java.io.File;
import java.util.List;

public class SendMessageTask extends WallPostTask<VKApiMessage> {
    private int[] forwardIds;

    public SendMessageTask(int toIds, String message, List<String> attachments, int[] fwdIds) {
        super(toIds, 0, message, attachments, 0);

        forwardIds = fwdIds;
    }

    @Override
    protected VKRequest createRequest(VKParameters p) {
        // Forwarded ids are joined with commas, for example {10, 11} gives "10,11"; a null or
        // empty array adds nothing.
        if (forwardIds != null && forwardIds.length > 0) {
            p.put("forward_messages", VKStringJoiner.join(forwardIds, ","));
        }

        // random_id is set from the current time in milliseconds each time a request is built.
        p.put("random_id", System.currentTimeMillis());

        return VKApi.execute().sendMessageNew(p);
    }

    @Override
    protected String attachmentsParamName() {
        return "attachment";
    }

    @Override
    protected String offsetParamName() {
        return null;
    }

    @Override
    protected String ownerParamName() {
        return "peer_id";
    }

    /**
     * Starts from peer_id only, using the ownerId field inherited from the parent.
     */
    @Override
    protected VKParameters buildParameters() {
        return VKParameters.from(ownerParamName(), ownerId);
    }

    @Override
    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    @Override
    protected VKRequest createUploadRequest(File file, String type) {
        VKRequest request = null;

        // Video files use the wall video upload, and audio_message and doc share the document
        // upload; any unlisted type returns null.
        switch (type) {
            case "photo":
                request = VKApi.uploadMessagesPhotoRequest(file);
                break;
            case "video":
                request = VKApi.uploadWallVideoRequest(file);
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

    /**
     * An empty array or any other result type gives null; when several messages come back, only
     * the first is returned.
     */
    @Override
    protected VKApiMessage toResult(Object obj) {
        VKMessagesArray array;
        if (obj != null && obj instanceof VKMessagesArray) {
            array = (VKMessagesArray) obj;
            if (array.size() > 0) {
                return array.get(0);
            }
        }

        return null;
    }
}
