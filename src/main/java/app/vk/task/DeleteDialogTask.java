/*
 * Deletes a conversation on the server. It returns the peer id when the reply is a JSONObject and
 * null otherwise.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import org.json.JSONObject;

import app.util.MessageText;

public class DeleteDialogTask extends ChainedTask<Integer> {

    private final int peerId;

    public DeleteDialogTask(int peerId) {
        this.peerId = peerId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = new VKParameters();
        // Ids strictly between 0 and 2000000000 are sent as user_id and everything else as
        // peer_id. So 5 goes as user_id "5", while 0, -10 or 2000000000 go as peer_id.
        if (peerId > 0 && peerId < 2000000000) {
            params.put("user_id", String.valueOf(peerId));
        } else {
            params.put("peer_id", String.valueOf(peerId));
        }

        VKRequest request = VKApi.messages().deleteDialog(params);
        Object result = MessageText.executeRequest(request);
        if (result != null && result instanceof JSONObject) {
            return peerId;
        }

        return null;
    }
}
