/*
 * Bans one owner's stories through stories.banOwner and returns the integer under "response" in
 * the JSON reply. Returns null when the reply has another shape.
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

public class BanStoryOwnerTask extends ChainedTask<Integer> {
    private int ownerId;

    public BanStoryOwnerTask(int ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        // The single id is sent as the value of the plural owners_ids parameter.
        VKParameters params = VKParameters.from("owners_ids", ownerId);

        VKRequest request = VKApi.stories().banOwner(params);

        Object response = MessageText.executeRequest(request);
        // A null reply, a non-JSONObject reply or a missing or non-integer "response" key all
        // yield null. The JSONException is logged with code 1024 rather than thrown.
        if (response != null && response instanceof JSONObject) {
            JSONObject obj = (JSONObject) response;
            try {
                return obj.getInt("response");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }

        return null;
    }
}
