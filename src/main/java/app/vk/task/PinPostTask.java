/*
 * Pins a wall post, given by owner and post id, through wall.pin and returns the integer the
 * server puts under "response".
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.MessageText;

public class PinPostTask extends ChainedTask<Integer> {

	private int ownerId;
	private int postId;

	public PinPostTask(int ownerId, int postId) {
		this.ownerId = ownerId;
		this.postId = postId;
	}

	@Override
	public Integer call() throws ExceptionWithErrorCode {
		final VKParameters params = VKParameters.from("owner_id", ownerId, "post_id", postId);

		final Object response = MessageText.executeRequest(VKApi.wall().pin(params));
		// Non-JSON replies and JSON without a numeric "response" both end in null; the latter is
		// logged with code 1024 first.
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
