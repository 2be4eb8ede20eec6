/*
 * Reads the total post count of a wall from a wall request sent with no parameters.
 */
package app.vk.task;

import app.util.AppLog;
import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

public final class WallCount extends ChainedTask<Integer> {

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = new VKParameters();

        Object response = MessageText.executeRequest(VKApi.wall().get(params));
        if (response != null && response instanceof JSONObject) {
            try {
                // The count is read from the "count" field inside the "response" object; a
                // JSONException is logged with code 1024.
                return ((JSONObject) response).getJSONObject("response").getInt("count");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }

        // Failure returns 0 instead of null, so callers see the same value as for an empty wall.
        return 0;
    }
}
