/*
 * Edits a group's settings via groups.edit, sending group_id plus any extra key-value pairs. It
 * returns the integer response field, or null when the result is not a JSON object or lacks that
 * field.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.MessageText;

public class EditGroupTask extends ChainedTask<Integer> {
    private int groupId;
    private Map<String, String> extraParams;

    public EditGroupTask(int groupId) {
        super();
        this.groupId = groupId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("group_id", groupId);
        // Extra entries are merged after group_id, so a group_id key in the map replaces the
        // constructor's value.
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        VKRequest request = VKApi.groups().edit(params);
        Object obj = MessageText.executeRequest(request);
        if (obj != null && (obj instanceof JSONObject)) {
            JSONObject object = (JSONObject) obj;
            try {
                int resp = object.getInt("response");
                return resp;
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }

        return null;
    }

    /**
     * Returns this so it can be chained after the constructor; it must be called before call() to
     * take effect.
     */
    public EditGroupTask setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
        return this;
    }
}
