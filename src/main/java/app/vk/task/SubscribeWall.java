/*
 * Subscribes to the wall of one owner through the wall API and returns the integer the server puts
 * under "response", or null when the request or parsing fails.
 */
package app.vk.task;

import app.util.AppLog;
import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeWall extends ChainedTask<Integer> {
    private int ownerId;

    public SubscribeWall(int ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("owner_id", ownerId);

        Object response = MessageText.executeRequest(VKApi.wall().subscribe(params));
        // A null or non-JSON result gives null; a JSONException is logged with code 1024 and also
        // gives null.
        if( response != null && response instanceof JSONObject) {
            try {
                return ((JSONObject) response).getInt("response");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }
        return null;
    }
}
