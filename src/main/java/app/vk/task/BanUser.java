/*
 * Bans one user through the account API and returns the integer the server places under the
 * "response" key, or null when the request or parsing fails.
 */
package app.vk.task;

import app.util.AppLog;
import app.util.MessageText;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class BanUser extends ChainedTask<Integer>{
    private int userId;

    public BanUser(int userId) {
        this.userId = userId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("user_id", userId);

        Object response = MessageText.executeRequest(VKApi.account().banUser(params));
        // A null or non-JSON result skips parsing, and a missing or non-integer "response" value
        // is logged with code 1024; both cases end in null.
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
