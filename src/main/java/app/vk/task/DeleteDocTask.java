/*
 * Deletes one document, identified by owner id and document id. It returns the document id when
 * the reply is a JSONObject and null for any other reply.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONObject;

import app.util.MessageText;

public class DeleteDocTask extends ChainedTask<Integer> {

    private int ownerId;
    private int docId;

    public DeleteDocTask(int ownerId, int docId) {
        this.ownerId = ownerId;
        this.docId = docId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("owner_id", ownerId, "doc_id", docId);
        Object result = MessageText.executeRequest(VKApi.docs().delete(params));
        // Only the reply type is checked; its contents are not read.
        if (result != null && result instanceof JSONObject) {
            return docId;
        }
        return null;
    }
}
