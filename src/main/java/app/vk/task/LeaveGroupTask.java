/*
 * Leaves a community through groups.leave and returns its id when the server answers 1, or null
 * otherwise.
 */
package app.vk.task;

import app.util.AppLog;
import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveGroupTask extends ChainedTask<Integer> {

    private int groupId;
    public LeaveGroupTask(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("group_id", groupId);

        Object response = MessageText.executeRequest(VKApi.groups().leave(params));
        if (response != null && response instanceof JSONObject) {
            JSONObject resObject = (JSONObject) response;
            try {
                // Any other response value, such as 0, gives null. A missing key, which is logged,
                // and a non-JSON reply also give null.
                return resObject.getInt("response") == 1 ? groupId : null;
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
                return null;
            }
        }

        return null;
    }
}
