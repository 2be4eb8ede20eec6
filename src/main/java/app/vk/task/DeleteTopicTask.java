/*
 * Deletes a board topic in a community and, on a JSON-object reply, returns a group_topic key such
 * as "15_7" for group 15 and topic 7.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONObject;

import app.util.MessageText;

public class DeleteTopicTask extends ChainedTask<String> {

	private int groupId;
	private int topicId;

	public DeleteTopicTask(int groupId, int topicId) {
		this.groupId = groupId;
		this.topicId = topicId;
	}

	@Override
	public String call() throws ExceptionWithErrorCode {
		VKParameters params = VKParameters.from("group_id", groupId, "topic_id", topicId);

		final Object response = MessageText.executeRequest(VKApi.board().deleteTopic(params));
		// The reply's content is not checked; its type alone decides between the key and null.
		if(response != null && response instanceof JSONObject) {
			return groupId + "_" + topicId;
		}
		return null;
	}
}
