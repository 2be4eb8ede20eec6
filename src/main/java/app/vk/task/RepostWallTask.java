/*
 * Reposts a wall object, optionally to a community and with a message. Returns reposts_count from
 * the nested "response" object of the JSON reply, or null for any other reply shape.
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

public class RepostWallTask extends ChainedTask<Integer> {

    /**
     * Sent unchanged as the object parameter.
     */
    private String object;
    private int groupId;
    private String message;

    public RepostWallTask(String object) {
        this.object = object;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("object", object);
        // A zero or negative groupId sends no group_id at all. With a positive id, Math.abs leaves
        // the value unchanged.
        if (groupId > 0) {
            params.put("group_id", Math.abs(groupId));
        }
        // The setters must run before call(); a null message leaves the parameter out.
        if (message != null) {
            params.put("message", message);
        }

        VKRequest request = VKApi.wall().repost(params);
        Object obj = MessageText.executeRequest(request);
        if (obj != null && obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            try {
                // Reads response.reposts_count. A missing key or wrong type is logged with code
                // 1024, and the method then returns null.
                json = json.getJSONObject("response");
                return json.getInt("reposts_count");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }

        return null;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
