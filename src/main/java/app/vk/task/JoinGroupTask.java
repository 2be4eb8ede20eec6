/*
 * Joins a group through groups.join and returns the integer response field, or null when the
 * result is not a JSON object or lacks that field. If setNotSure(true) was called first, not_sure
 * is sent as 1.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Analytics;
import app.util.AppLog;
import app.util.MessageText;

public class JoinGroupTask extends ChainedTask<Integer> {

    private int groupId;
    private boolean notSure;

    public JoinGroupTask(int groupId) {
        super();
        this.groupId = groupId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        // For two fixed group ids an analytics event is logged before the request, whether or not
        // the join then succeeds.
        if (groupId == 162244948 || groupId == 72376836)
            Analytics.logEvent("join_our_group");

        VKParameters p = VKParameters.from("group_id", groupId);
        if (notSure) {
            p.put("not_sure", 1);
        }

        Object r = MessageText.executeRequest(VKApi.groups().join(p));
        if (r == null || !(r instanceof JSONObject)) {
            return null;
        }

        JSONObject object = (JSONObject) r;
        try {
            int ok = object.getInt("response");
            return ok;
        } catch (JSONException e) {
            AppLog.errorWithThrowable(1024, e);
        }

        return null;
    }

    public void setNotSure(boolean notSure) {
        this.notSure = notSure;
    }
}
