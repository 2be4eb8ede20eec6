/*
 * Sends the current user's activity of the given type for a peer through messages.setActivity and
 * returns the integer response.
 */
package app.vk.task;

import app.util.AppLog;
import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivityTask extends ChainedTask<Integer> {

    private int peerId;
    private String type;

    public SetActivityTask(int peerId, String type) {
        this.peerId = peerId;
        this.type = type;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from(
                "peer_id", peerId,
                "type", type
        );

        Object response = MessageText.executeRequest(VKApi.messages().setActivity(params));
        return parseResponse(response);
    }

    /**
     * Being protected and separate from call(), this parsing can be reused or overridden by
     * subclasses. It returns the "response" integer, or null for a null or non-JSON reply or a
     * missing key, which is also logged.
     */
    protected Integer parseResponse(Object response) {

        if (response != null && response instanceof JSONObject) {
            JSONObject resObject = (JSONObject) response;
            try {
                return resObject.getInt("response");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }

        }

        return null;
    }
}
