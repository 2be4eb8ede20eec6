/*
 * Adds a video, named by its owner and video id, to the target given by targetId through the video
 * API, and returns the integer the server sends back.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.MessageText;

public class AddVideoTask extends ChainedTask<Integer> {

	private int ownerId;
	private int videoId;
	private int targetId;

	/**
	 * The arguments come in the order target, video, owner, while the other tasks here take the
	 * owner first.
	 */
	public AddVideoTask(int targetId, int videoId, int ownerId) {
		this.targetId = targetId;
		this.videoId = videoId;
		this.ownerId = ownerId;
	}

	@Override
	public Integer call() throws ExceptionWithErrorCode {
		final VKParameters params = VKParameters.from("target_id", targetId, "video_id", videoId, "owner_id", ownerId);

	final Object response = MessageText.executeRequest(VKApi.video().add(params));
		if(response != null && response instanceof JSONObject) {
			try {
				final JSONObject json = (JSONObject) response;
				// A missing or non-numeric "response" is logged with code 1024, giving null.
				return json.getInt("response");
			} catch (JSONException e) {
				AppLog.errorWithThrowable(1024, e);
			}
		}
		return null;
	}
}
