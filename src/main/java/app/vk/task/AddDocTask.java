/*
 * Copies a document into the current user's documents through docs.add. It returns the integer
 * under the "response" key of the JSON reply, or null when the reply is null or not a JSON object.
 */
package app.vk.task;

import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddDocTask extends ChainedTask<Integer> {

    private final int ownerId;
    private final String accessKey;
    private final int docId;

    public AddDocTask(int ownerId, int docId, String accessKey) {
        this.ownerId = ownerId;
        this.docId = docId;
        this.accessKey = accessKey;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode, JSONException {
        final VKParameters params = VKParameters.from(
                "owner_id", ownerId, "doc_id", docId);
        // The access key is sent only when one was given, so a null key leaves the parameter out.
        if (accessKey != null) {
            params.put("access_key", accessKey);
        }
        final Object response = MessageText.executeRequest(VKApi.docs().add(params));
        if (response != null && response instanceof JSONObject) {
            final JSONObject resObject = (JSONObject) response;
            // getInt throws JSONException if the key is missing or not numeric, and call()
            // declares that exception rather than catching it.
            return resObject.getInt("response");
        }
        return null;
    }
}
