/*
 * Deletes a story identified by owner and story id through the stories API, returning the server's
 * integer "response" or null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.MessageText;

public class DeleteStoryTask extends ChainedTask<Integer> {

	private int ownerId;
	private int storyId;

	public DeleteStoryTask(int ownerId, int storyId) {
		this.ownerId = ownerId;
		this.storyId = storyId;
	}

	@Override
	public Integer call() throws ExceptionWithErrorCode {
		final VKParameters params = VKParameters.from("owner_id", ownerId, "story_id", storyId);

		final Object response = MessageText.executeRequest(VKApi.stories().delete(params));
		if(response != null && response instanceof JSONObject) {
			try {
				final JSONObject json = (JSONObject) response;
				// Only a JSON-object reply is parsed; if "response" is absent or not numeric, the
				// JSONException is logged with code 1024 and swallowed, so null reaches the
				// caller.
				return json.getInt("response");
			} catch (JSONException e) {
				AppLog.errorWithThrowable(1024, e);
			}
		}
		return null;
	}
}
