/*
 * Deletes a wall post and, on any JSON-object reply, returns an owner_post key without reading the
 * reply's content.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONObject;

import app.util.MessageText;

public class DeletePostTask extends ChainedTask<String> {

	private int ownerId;
	private int postId;

	public DeletePostTask(int ownerId, int postId) {
		this.ownerId = ownerId;
		this.postId = postId;
	}

	@Override
	public String call() throws ExceptionWithErrorCode {
		final VKParameters params = VKParameters.from("post_id", postId);
		// An ownerId of 0 is left out of the request but still appears in the key, so owner 0 and
		// post 42 give "0_42".
		if(ownerId != 0) {
			params.put("owner_id", ownerId);
		}

		final Object response = MessageText.executeRequest(VKApi.wall().delete(params));
		if(response != null && response instanceof JSONObject) {
			return ownerId + "_" + postId;
		}
		return null;
	}
}
