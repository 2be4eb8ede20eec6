/*
 * Calls the friends add method for one user, with an optional message, and returns the integer the
 * server puts under "response", or null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.MessageText;

public class AddFriendTask extends ChainedTask<Integer> {

    private int userId;
    /**
     * Optional message. It is sent only if setText was called with a non-null value before call().
     */
    private String text;

    public AddFriendTask(int userId) {
        this.userId = userId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("user_id", userId);
        if (text != null) {
            params.put("text", text);
        }
        VKRequest request = VKApi.friends().add(params);
        Object result = MessageText.executeRequest(request);
        if (result != null && result instanceof JSONObject) {
            // A reply without an integer "response" is logged and turns into null. A null or
            // non-JSONObject reply also gives null.
            try {
                JSONObject object = (JSONObject) result;
                return object.getInt("response");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }
        return null;
    }

    public void setText(String text) {
        this.text = text;
    }
}
