/*
 * Fixes a group's board topic with board.fixTopic and returns the integer in the answer's response
 * field, or null.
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

public class FixTopicTask extends ChainedTask<Integer> {

    private int groupId;
    private int topicId;

    public FixTopicTask(int groupId, int topicId) {
        this.groupId = groupId;
        this.topicId = topicId;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("group_id", groupId, "topic_id", topicId);
        VKRequest request = VKApi.board().fixTopic(params);
        Object result = MessageText.executeRequest(request);
        // Only a JSONObject answer is read, and another type gives null. A missing or non-int
        // response is logged and gives null too.
        if (result != null && result instanceof JSONObject) {
            try {
                JSONObject object = (JSONObject) result;
                return object.getInt("response");
            } catch (JSONException e) {
                AppLog.errorWithThrowable(1024, e);
            }
        }
        return null;
    }
}
