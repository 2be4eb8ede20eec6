/*
 * Closes a group's board topic with board.closeTopic and returns the integer in the answer's
 * response field, or null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.MessageText;

public class CloseTopicTask extends ChainedTask<Integer> {

	private int groupId;
	private int topicId;

	public CloseTopicTask(int groupId, int topicId) {
		this.groupId = groupId;
		this.topicId = topicId;
	}

	@Override
	public Integer call() throws ExceptionWithErrorCode {
		VKParameters params = VKParameters.from("group_id", groupId, "topic_id", topicId);

		final Object response = MessageText.executeRequest(VKApi.board().closeTopic(params));
		// Only a JSONObject answer is read. A response that isn't an int is logged and ends in
		// null.
		if(response != null && response instanceof JSONObject) {
			try {
				final JSONObject json = (JSONObject) response;
				return json.getInt("response");
			} catch (JSONException e) {
				AppLog.errorWithThrowable(1024, e);
			}
		}
		return null;
	}
}
