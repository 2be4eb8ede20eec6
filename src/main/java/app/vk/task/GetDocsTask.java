/*
 * Fetches one page of documents for ownerId using the given offset and count. Returns the
 * VKDocumentArray, or null when the response is missing or of another type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKDocumentArray;

import app.util.MessageText;

public class GetDocsTask extends ChainedTask<VKDocumentArray> {
    private int ownerId;
    private int offset;
    private int count;

    public GetDocsTask(int ownerId, int offset, int count) {
        this.ownerId = ownerId;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKDocumentArray call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("owner_id", ownerId);
        parameters.put("offset", offset);
        parameters.put("count", count);

        Object response = MessageText.executeRequest(VKApi.docs().get(parameters));
        // A response of any other type yields null rather than a cast failure.
        if (response != null && response instanceof VKDocumentArray) {
            return (VKDocumentArray) response;
        }

        return null;
    }

}
